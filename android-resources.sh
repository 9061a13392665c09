#!/bin/sh
# Called by the pom before compiling: unpacks each AAR that Maven copied, puts its classes on the
# class path, makes R for the app and each library with Debian's aapt, and tells Robolectric where
# the resources are.  Arguments: the build folder and the framework-res.apk to link against.
set -e
t=$1
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=''; pkgs=''; assets=''
[ -d src/main/assets ] && assets='-A src/main/assets'
for a in "$t"/aars/*.aar; do
  d="$t/aars/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? = 11 ]
  fi
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for a in "$t"/test-aars/*.aar; do
  d="$t/test-aars/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I "$2" -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "${pkgs#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.lanranor\n' \
  "$t/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
