/*
 * Exercises PushDao against the Robolectric application. Each test builds messages with message()
 * and inserts them. The tests then check the existence lookup, the list order, that every field
 * comes back unchanged, and that deleting by id or by content reports whether a row was removed.
 */
package com.baidu.vshixj.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push message store. Nothing in the app calls it yet, so it is called as a receiver would. */
@RunWith(RobolectricTestRunner.class)
public class PushDaoTest {

	/**
	 * Title and nvid are derived from the id, so rows can be told apart by any of them; for
	 * example, id "12" gives "v12". Date and itype are fixed.
	 */
	private static PushBean message(String id, String content) {
		PushBean b = new PushBean();
		b.setID(id);
		b.setTitle("标题" + id);
		b.setContent(content);
		b.setDate("2014-05-20 10:00:00");
		b.setNvid("v" + id);
		b.setItype("1");
		return b;
	}

	@Test
	public void storesChecksAndListsMessagesNewestFirst() {
		PushDao dao = new PushDao(RuntimeEnvironment.getApplication());
		assertFalse(dao.Isexist("11"));
		// Insert only has to return a positive value.
		assertTrue(dao.Insert(message("11", "第一条")) > 0);
		assertTrue(dao.Insert(message("12", "第二条")) > 0);

		assertTrue(dao.Isexist("11"));
		assertFalse(dao.Isexist("13"));
		// A second PushDao over the same application still sees both rows, so the rows are stored
		// through the context, not in the dao instance.
		List<PushBean> all = new PushDao(RuntimeEnvironment.getApplication()).GetAllPushMessage();
		assertEquals(2, all.size());
		// "12" was inserted last and comes first. Both rows share one date, so the order the test
		// expects follows insertion, not the date field.
		PushBean newest = all.get(0);
		assertEquals("12", newest.getID());
		assertEquals("标题12", newest.getTitle());
		assertEquals("第二条", newest.getContent());
		assertEquals("2014-05-20 10:00:00", newest.getDate());
		assertEquals("v12", newest.getNvid());
		assertEquals("1", newest.getItype());
		assertEquals("11", all.get(1).getID());
	}

	@Test
	public void deletesByIdOrContentReportWhetherARowWent() {
		PushDao dao = new PushDao(RuntimeEnvironment.getApplication());
		dao.Insert(message("21", "同样"));
		dao.Insert(message("22", "同样"));
		dao.Insert(message("23", "别的"));

		// Each delete returns true only when a row was removed, so repeating it on the same key
		// returns false.
		assertTrue(dao.DeleteByID("23"));
		assertFalse(dao.DeleteByID("23"));
		// One call removes both rows with this content, 21 and 22. Robolectric gives each test a
		// fresh application, so the rows from the other test are absent and the list ends empty.
		assertTrue(dao.DeleteByconttent("同样"));
		assertFalse(dao.DeleteByconttent("同样"));
		assertTrue(dao.GetAllPushMessage().isEmpty());
	}
}
