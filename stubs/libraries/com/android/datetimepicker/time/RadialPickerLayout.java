/*
 * Stand-in for the datetimepicker library's clock view, which no registry here serves.
 * Only its type is used, as a parameter of OnTimeSetListener; Android's own picker does the work.
 */
package com.android.datetimepicker.time;

public class RadialPickerLayout {
}
