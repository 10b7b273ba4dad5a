package cn.belnovia.jobs;

import org.junit.Test;

import cn.belnovia.App;
import cn.belnovia.AppTestCase;
import cn.belnovia.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Jobs A1-A9: start and account. */
public class AccountJobsTest extends AppTestCase {

	@Test
	public void a3_logInWithAccountAndPassword() throws Exception {
		String account = newAccount();
		registerUser(account, "secret1");
		MainActivity main = loginAs(account, "secret1");
		assertNotNull(main);
		assertEquals(account, App.getInstance().getUserInfo().getMobile());
		assertNotNull(App.getInstance().getToken());
	}
}
