/*
 * Drives the application through Swing as a user would: each test sends a menu command to a
 * Netfitti through actionPerformed, or builds one, finds the dialog that shows among all open
 * windows, fills its text fields and clicks its buttons through the helpers at the end. Commands
 * that open a modal dialog run on a daemon thread so the test thread stays free to answer them.
 * setUp points user.home at a temporary folder and routes HTTP through a local server, and
 * stored() reads the posted forms back from files under that folder. tearDown deletes the
 * preference file and disposes every window, so each test starts unregistered and with no windows
 * left over.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solrono.application.Application;
import org.solrono.application.LaunchURL;
import org.solrono.application.OnlineRegisterDialog;
import org.solrono.application.RegisterDialog;
import org.solrono.doc.AboutDialog;
import org.solrono.doc.BugDialog;
import org.solrono.doc.ErrorDialog;

/** The application: registration, preferences, About, feedback and bug posts, Web Start. */
public class ApplicationTest extends TestSupport
{
	/**
	 * home becomes user.home for the whole class; feedback is the folder where each posted form is
	 * expected to appear as a file.
	 */
	static File home, feedback;

	@BeforeClass
	public static void setUp() throws Exception
	{
		home = Files.createTempDirectory("netfitti-app").toFile();
		System.setProperty("user.home", home.getPath());
		feedback = new File(home, "site/feedback");
		int port;
		// Binding port 0 picks a free port, and the socket is closed right away so the web site
		// server can take that port.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		StandInWebSite.main(new String[] {"" + port, new File(home, "site").getPath()});
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With the proxy set to the local port, the application's HTTP posts reach the server
		// started above.
		System.setProperty("http.proxyPort", "" + port);
	}

	@After
	public void tearDown() throws Exception
	{
		// Removing the preference file lets the next test start with no registration and default
		// settings.
		new File(Application.getPrefPath()).delete();
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test(timeout = 20000)
	public void refusedRegistrationStoresNothing() throws Exception
	{
		Netfitti app = new Netfitti();
		// On another thread because the registration dialog is modal and would block the test
		// until it closes.
		Thread t = start(() -> app.actionPerformed(command("Enter Registration...")));
		RegisterDialog d = showing(RegisterDialog.class);
		List<JTextComponent> fields = fields(d);
		// Two numbers, one of 5 digits and one of 11, must both be rejected.
		for (String number : new String[] {"12345", "98765432109"})
		{
			set(fields.get(0), number);
			set(fields.get(1), "Someone");
			click(d, "  OK  ");
			// click only queues the press, so this empty wait lets the press run before the
			// dialog's state is checked.
			SwingUtilities.invokeAndWait(() -> {});
			assertTrue("a failing number leaves the dialog open", d.isShowing());
		}
		assertEquals(0, Application.getRegistrationNumber());
		assertEquals("", Application.getRegistrationName());
		assertFalse(new File(Application.getPrefPath()).exists());
		click(d, "Cancel");
		t.join(5000);
	}

	@Test(timeout = 20000)
	public void setAsDefaultIsReadAtNextStart() throws Exception
	{
		Netfitti app = new Netfitti();
		NetfittiSettings s = new NetfittiSettings();
		s.port = 4321;
		s.thisPlayerName = "Alice";
		s.antiAliasing = false;
		app.setSettings(s);
		// A fresh settings object ensures the values checked after the next start can only come
		// from the saved preferences.
		Netfitti.settings = new NetfittiSettings();
		new Netfitti();
		assertEquals(4321, Netfitti.settings.port);
		assertEquals("Alice", Netfitti.settings.thisPlayerName);
		assertFalse(Netfitti.settings.antiAliasing);
		assertEquals(0, Application.getRegistrationNumber());
	}

	@Test(timeout = 20000)
	public void damagedPreferencesShowErrorAndProgramStarts() throws Exception
	{
		new Netfitti();
		// the registration field decodes to no digits at all
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(Application.getPrefPath())))
		{
			dos.writeUTF("1.0b23\n");
			dos.writeLong(0);
			dos.writeLong(0);
			dos.writeUTF("");
		}
		Netfitti[] started = new Netfitti[1];
		// The failing read shows a modal error, so the constructor runs on another thread and
		// hands back its result through the array.
		Thread t = start(() -> started[0] = new Netfitti());
		JOptionPane pane = optionPane();
		assertTrue(String.valueOf(pane.getMessage()).contains("Problems reading preferences file!"));
		// Setting the pane's value closes the message and lets the constructor finish.
		SwingUtilities.invokeAndWait(() -> pane.setValue("OK"));
		t.join(5000);
		assertNotNull(started[0]);
	}

	@Test(timeout = 20000)
	public void aboutShowsVersionAndUnregistered() throws Exception
	{
		Netfitti app = new Netfitti();
		// The About dialog is found by showing() once this command has run on the event thread.
		SwingUtilities.invokeAndWait(() -> app.actionPerformed(command("About Netfitti")));
		String text = labels(showing(AboutDialog.class));
		assertTrue(text, text.contains("Version 1.0b23"));
		assertTrue(text, text.contains("Unregistered Version. Please register!"));
	}

	@Test(timeout = 20000)
	public void feedbackIsPostedAndBadSenderSendsNothing() throws Exception
	{
		Netfitti app = new Netfitti();
		Thread t = start(() -> app.actionPerformed(command("Send Feedback...")));
		JDialog d = showing(FeedbackDialog.class);
		List<JTextComponent> fields = fields(d);
		set(fields.get(1), "nobody");
		set(fields.get(3), "Lovely program: 1 + 1 = 2 & 100%");
		click(d, "Send");
		JOptionPane pane = optionPane();
		assertTrue(String.valueOf(pane.getMessage()).contains("Please enter a valid email address!"));
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		assertTrue(d.isShowing());
		// The folder may not exist until the first post, hence the exists check.
		assertFalse(feedback.exists() && feedback.list().length > 0);

		set(fields.get(1), "user@host.com");
		set(fields.get(2), "Thanks & more");
		click(d, "Send");
		// The command returns once the dialog closes after a successful send.
		t.join(10000);
		Map<String, String> form = stored();
		assertEquals("user@host.com", form.get("email"));
		assertEquals("Netfitti1.0b23", form.get("info"));
		// The subject is stored in quotes.
		assertEquals("\"Thanks & more\"", form.get("subject"));
		assertTrue(form.get("message"), form.get("message").endsWith("\nLovely program: 1 + 1 = 2 & 100%\""));
	}

	@Test(timeout = 20000)
	public void reportABugFromErrorIsPosted() throws Exception
	{
		new Netfitti();
		// The error message is modal, so it is raised on its own thread.
		start(() -> ErrorDialog.showError("Disk on fire"));
		JOptionPane pane = optionPane();
		SwingUtilities.invokeAndWait(() -> pane.setValue("Report a Bug"));
		BugDialog d = showing(BugDialog.class);
		set(fields(d).get(1), "user@host.com");
		click(d, "Send");
		// No thread can be joined here, so the folder is polled for up to 10 seconds until the
		// post arrives.
		long end = System.currentTimeMillis() + 10000;
		while (!(feedback.exists() && feedback.list().length > 0) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		Map<String, String> form = stored();
		assertEquals("\"Bug Report\"", form.get("subject"));
		assertTrue(form.get("message"), form.get("message").contains("Disk on fire"));
	}

	@Test(timeout = 20000)
	public void webStartRegistersOnline() throws Exception
	{
		List<URL> shown = new ArrayList<URL>();
		// The proxy stands for the Web Start BasicService: showDocument records its URL and
		// returns true, and every other method returns null.
		Object basic = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {javax.jnlp.BasicService.class},
			(p, m, a) -> { if (m.getName().equals("showDocument")) shown.add((URL)a[0]); return m.getName().equals("showDocument") ? Boolean.TRUE : null; });
		// Every service lookup returns that proxy.
		ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
			public Object lookup(String name) { return basic; }
			public String[] getServiceNames() { return new String[] {"javax.jnlp.BasicService"}; }
		});
		// The property is only present while the Netfitti is built, so it is seen as started by
		// Web Start.
		System.setProperty("javawebstart.version", "javaws-1.0");
		Netfitti app;
		try { app = new Netfitti(); }
		finally { System.clearProperty("javawebstart.version"); }
		try
		{
			Thread t = start(() -> app.actionPerformed(command("Enter Registration...")));
			OnlineRegisterDialog d = showing(OnlineRegisterDialog.class);
			click(d, "Register Online...");
			long end = System.currentTimeMillis() + 5000;
			while (shown.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertEquals(Netfitti.registerPath, shown.get(0).toString());
			click(d, "Cancel");
			t.join(5000);
		}
		finally
		{
			// Resetting the static flag keeps later tests from acting as Web Start.
			Application.WEBSTART = false;
		}
		// With the flag off, launchURL returns false and does not go through the BasicService, so
		// the recorded list still holds one URL.
		assertFalse(new LaunchURL().launchURL(Netfitti.registerPath));
		assertEquals(1, shown.size());
	}

	// helpers

	static ActionEvent command(String cmd)
	{
		// Only the command string matters to actionPerformed, so any object serves as the source.
		return new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, cmd);
	}

	static Thread start(Runnable r)
	{
		Thread t = new Thread(r);
		// A daemon thread left blocked by an open dialog cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	static JOptionPane optionPane() throws Exception
	{
		// Polls without limit; the test's timeout ends a wait for a message that never shows.
		while (true)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponentCount() > 0
					&& ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					// the pane resets its value when its "shown" event comes through: let that pass first
					Thread.sleep(100);
					// Flushes the event queue so the value set next is not reset by the pane.
					SwingUtilities.invokeAndWait(() -> {});
					return (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
				}
			Thread.sleep(20);
		}
	}

	/**
	 * Adds every descendant depth-first, containers as well as their children, so component order
	 * follows the layout tree.
	 */
	static void collect(Container c, List<Component> out)
	{
		for (Component k : c.getComponents())
		{
			out.add(k);
			if (k instanceof Container) collect((Container)k, out);
		}
	}

	static List<JTextComponent> fields(Window w)
	{
		List<Component> all = new ArrayList<Component>();
		collect(w, all);
		List<JTextComponent> fields = new ArrayList<JTextComponent>();
		for (Component k : all)
			if (k instanceof JTextField || k instanceof JTextArea) fields.add((JTextComponent)k);
		return fields;
	}

	static String labels(Window w)
	{
		List<Component> all = new ArrayList<Component>();
		collect(w, all);
		String text = "";
		for (Component k : all)
			if (k instanceof JLabel) text += ((JLabel)k).getText() + "\n";
		return text;
	}

	static void set(JTextComponent field, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/** Clicked later on the event thread, as a modal message the click raises must not block the test. */
	static void click(Window w, String text)
	{
		List<Component> all = new ArrayList<Component>();
		collect(w, all);
		for (Component k : all)
			if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))
			{
				// Only the first button with that exact text is pressed.
				SwingUtilities.invokeLater(((AbstractButton)k)::doClick);
				return;
			}
		fail("no button " + text);
	}

	/** The fields of the one message stored, decoded as the feedback page reads them. */
	static Map<String, String> stored() throws Exception
	{
		// Exactly one stored message is expected, and it is deleted after reading so a later call
		// sees only the next post.
		File[] files = feedback.listFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		files[0].delete();
		Map<String, String> form = new HashMap<String, String>();
		// The form body follows the first blank line and is split on '&' into name=value pairs,
		// each value URL-decoded.
		for (String field : text.substring(text.indexOf("\n\n") + 2).split("&"))
			form.put(field.substring(0, field.indexOf('=')), URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
		return form;
	}
}
