package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 任务: the categories 剧情 支线 副本 and a task's detail. */
public class TasksTest {
	@Test
	public void theStoryTasksOpenTheirDetailAndEmptyCategoriesOpenNothing() {
		Phone.toTown();
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.awaitScreen(24);
		Phone.draw();
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.awaitScreen(31);
		Phone.draw(); // 黄巾之乱: 去北边原野打败黄巾头目。
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(24);
		Phone.keys(Phone.RIGHT);
		assertEquals(1, Phone.field(GameScreen.instance, "taskCategory"));
		Phone.draw();
		Phone.keys(Phone.FIRE); // 支线 has no task
		assertEquals(24, GameScreen.screenState);
		Phone.keys(Phone.RIGHT, Phone.RIGHT); // 副本, then round to 剧情
		assertEquals(0, Phone.field(GameScreen.instance, "taskCategory"));
		Phone.keys(Phone.SOFT_RIGHT);
		Phone.awaitScreen(4);
	}
}
