/*
 * Checks Content.parseContents on JSON text: whole items each give one content, an incomplete item
 * ends parsing, and text without a contents array gives an empty list.
 */
package fr.telnovan.nsp_sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentTest {
	/**
	 * Builds one item with all nine fields set and the given id.
	 */
	static String item(String id) {
		return "{\"id\":\"" + id + "\",\"image\":\"i\",\"thumbnail\":\"t\",\"title\":\"T\",\"subtitle\":\"s\","
				+ "\"expirationdate\":\"2027-01-01\",\"sharinglink\":\"l\",\"sharingtext\":\"x\",\"content\":\"c\"}";
	}

	@Test
	public void oneContentPerCompleteItem() {
		assertEquals(2, Content.parseContents("{\"contents\":[" + item("1") + "," + item("2") + "]}").size());
	}

	@Test
	public void keepsWhatWasBuiltWhenAnItemLacksAField() {
		String incomplete = item("2").replace("\"title\":\"T\",", "");
		// Expects 1, not 2: the complete third item after the incomplete one is lost too.
		assertEquals(1, Content.parseContents("{\"contents\":[" + item("1") + "," + incomplete + "," + item("3") + "]}").size());
	}

	@Test
	public void emptyForTextThatIsNotContents() {
		assertEquals(0, Content.parseContents("not json").size());
		assertEquals(0, Content.parseContents("{\"items\":[]}").size());
	}
}
