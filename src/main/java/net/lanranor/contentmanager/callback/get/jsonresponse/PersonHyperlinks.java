package net.lanranor.contentmanager.callback.get.jsonresponse;

import java.util.List;

import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawPerson;

/** A person as sent by the extended person request: with its hyperlinks. */
public class PersonHyperlinks extends RawPerson {
	public List<RawHyperlink> hyperlink;
}
