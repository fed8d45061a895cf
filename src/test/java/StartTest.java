import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsOnTheTitle() throws Exception {
		final GameScreen s = Phone.start();
		assertNotNull(s);
		Phone.waitFor(s, new Phone.Condition() {
			public boolean holds() {
				return s.ready;
			}
		});
		assertEquals(10, s.state);
	}
}
