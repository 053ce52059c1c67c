/*
 * Starts the app through MainActivity's real onCreate and checks the opening state: the 长相思
 * template, the 词林正韵 table and an empty, enabled editor. It then waits for the background data
 * load and checks that typed text is annotated against the current table.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts through MainActivity's real onCreate and shows the editor. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	@Test
	public void startShowsDefaultTemplateAndRhymeTableWithEditorReady() {
		MainActivity main = AppDriver.startMain();

		assertEquals("长相思", AppDriver.text(main, R.id.tv_ticai));
		assertEquals("词林正韵", AppDriver.text(main, R.id.tv_yunbiao));
		String[] template = MainActivity.getTicaiLines();
		assertEquals("中仄平（韵），", template[0]);
		XieshiEdit editor = (XieshiEdit) main.findViewById(R.id.ev_xieshi);
		assertTrue(editor.isEnabled() && editor.isShown());
		assertEquals("", editor.getText().toString());
		// the engine has loaded its data in the background
		AppDriver.idleUntil(() -> Global.GetTishici("春") != null);
		// typing works and is checked against the template
		editor.setText("山一程，");
		// The bracket uses the 平11_八庚 form, the same one the second rhyme table gives in
		// EditorRulesTest.
		assertEquals("平仄平，(平11_八庚)", MainActivity.toYunbiaoLines(editor.getText().toString())[0]);
		// Drains the work that setText queued so nothing runs after the test ends.
		AppDriver.idle();
	}
}
