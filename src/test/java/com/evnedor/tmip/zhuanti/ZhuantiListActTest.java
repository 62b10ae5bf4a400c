package com.evnedor.tmip.zhuanti;

import static com.evnedor.tmip.tuwen.TuWenActivityTest.click;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.loadMore;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.row;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.rows;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZhuantiListActTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void listsTheTopicLoadsMoreAndOpensAnArticle() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhuantiListAct.class).putExtra("ID", "n104")
				.putExtra("ProductID", "31").putExtra("Title", "春季赏花专题").putExtra("Other1", "")
				.putExtra("SmallPicUrl", "http://portal.example/upload/news/n104.png").putExtra("EID", "5104");
		Activity a = Robolectric.buildActivity(ZhuantiListAct.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_zhuanti);
		TestSupport.waitFor(() -> rows(lv) == 10);
		assertEquals("海棠林海棠开了", text(row(lv, 2), R.id.news_title));
		assertEquals("海棠林的海棠进入盛花期。", text(row(lv, 2), R.id.news_content));

		loadMore(lv);
		TestSupport.waitFor(() -> rows(lv) == 11);
		assertEquals("人民公园玉兰开了", text(row(lv, 12), R.id.news_title));

		Intent article = click(a, lv, 12);
		assertEquals(ZiXunDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("t301", article.getStringExtra("ID"));
		assertEquals("253", article.getStringExtra("ProductID"));
		assertEquals("6301", article.getStringExtra("EID"));
	}
}
