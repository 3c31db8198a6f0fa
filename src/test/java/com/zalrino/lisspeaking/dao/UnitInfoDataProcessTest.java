/*
 * Saves five units through UnitInfoDataProcess into the application's database and then reads them
 * back. It checks that an update rewrites the name, the download flag and the file name but keeps
 * the book reel and edition that were first saved. It also checks that an unknown id gives null,
 * that the list filter must match grade, book reel and edition together, and that saving an id
 * already stored replaces its row instead of adding one.
 */
package com.zalrino.lisspeaking.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrino.lisspeaking.data.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnitInfoDataProcessTest {

	/**
	 * Sets only the five fields that the queries and assertions read; every other field of the
	 * unit is left unset.
	 */
	private static UnitInfo unit(String id, int grade, String bookReel, int edition, String name) {
		UnitInfo u = new UnitInfo();
		u.setID(id);
		u.setGrade(grade);
		u.setBookReel(bookReel);
		u.setEdition(edition);
		u.setUnitName(name);
		return u;
	}

	@Test
	public void unitSavedUpdatedFoundByIdAndListedByGradeBookReelAndEdition() {
		DataBaseConfig.dataBaseConfig = null; // a database of this test's application
		UnitInfoDataProcess udp = new UnitInfoDataProcess(RuntimeEnvironment.getApplication());
		udp.AddUnitInfo(unit("u1", 3, "A", 7, "Unit 1"));
		udp.AddUnitInfo(unit("u2", 3, "A", 7, "Unit 2"));
		udp.AddUnitInfo(unit("u3", 4, "A", 7, "Unit 3"));
		udp.AddUnitInfo(unit("u4", 3, "B", 7, "Unit 4"));
		// Units u3, u4 and u5 each differ from u1 and u2 in exactly one of grade, book reel or
		// edition, so the grade 3, book A, edition 7 query below returns only u1 and u2 if all
		// three are matched.
		udp.AddUnitInfo(unit("u5", 3, "A", 8, "Unit 5"));

		// BookReel and Edition are not among the columns that updateUnitInfo writes
		UnitInfo changed = unit("u1", 3, "B", 9, "Unit 1 again");
		changed.setIsdownload(true);
		changed.setFilename("/sdcard/u1.zip");
		udp.updateUnitInfo(changed);

		UnitInfo found = udp.getUnitInfoById("u1");
		assertEquals("Unit 1 again", found.getUnitName());
		assertTrue(found.isIsdownload());
		assertEquals("/sdcard/u1.zip", found.getFilename());
		// These are still the A and 7 from the first save, not the B and 9 passed to the update.
		assertEquals("A", found.getBookReel());
		assertEquals(7, found.getEdition());
		assertNull(udp.getUnitInfoById("u9"));

		List<String> ids = new ArrayList<String>();
		// The filter values are passed as strings, although the unit stores grade and edition as
		// ints.
		for (UnitInfo u : udp.getUnitInfoList("3", "A", "7")) {
			ids.add(u.getID());
		}
		// Sorting removes any dependence on the order in which rows come back.
		Collections.sort(ids);
		assertEquals(Arrays.asList("u1", "u2"), ids);

		// saving a unit whose id is stored replaces its row
		udp.AddUnitInfo(unit("u2", 3, "A", 7, "Unit 2 renamed"));
		assertEquals("Unit 2 renamed", udp.getUnitInfoById("u2").getUnitName());
		// The count is five, not six, because the second save of u2 replaced the first.
		assertEquals(5, udp.getUnitInfoList().size());
	}
}
