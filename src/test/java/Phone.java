import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.*;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.*;
import org.microemu.device.ui.CommandUI;

/** TruthTestMidlet on MicroEmulator's headless default device, in this JVM. */
public final class Phone {
  static final long TIMEOUT = 5000;
  static volatile Throwable error;

  /** Fresh emulator, empty in-memory RecordStore; startApp has run. */
  public static void start() {
    // Errors on MIDlet threads are recorded here so that check() fails the test that caused them.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> { error = e; e.printStackTrace(); });
    error = null;
    MIDletAccess old = MIDletBridge.getMicroEmulator() == null ? null : MIDletBridge.getMIDletAccess();
    // The old instance is destroyed so it saves. Its exceptions are ignored.
    try { if (old != null) old.destroyApp(true); } catch (Exception e) { } // saves to the old RMS
    // The system class loader lets the tests cast screens and read fields of the app's own
    // classes.
    Headless.main(new String[] {"--usesystemclassloader", "TruthTestMidlet"});
    // Returns once startApp and the events it queued have run.
    idle();
  }

  /** New instance, same emulator and RecordStore (a running one gets destroyApp(true)). */
  public static void restart() {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    idle();
  }

  /** The running MIDlet; MicroEmulator's Launcher once the app has exited. */
  public static MIDlet midlet() { return MIDletBridge.getCurrentMIDlet(); }

  /**
   * After exit, the current MIDlet is MicroEmulator's launcher, not the app.
   */
  public static boolean exited() { return !midlet().getClass().getName().equals("TruthTestMidlet"); }

  public static Displayable current() { return Display.getDisplay(midlet()).getCurrent(); }

  /** Presses and releases a key: -1..-4 arrows, -5 FIRE, 48..57 digits, a char code. */
  public static void key(int code) {
    J2SEButton hit = null;
    for (Object o : DeviceFactory.getDevice().getButtons()) {
      J2SEButton b = (J2SEButton) o;
      // An exact key code match wins at once.
      if (b.getKeyCode() == code) { hit = b; break; }
      // Otherwise the first button that types the character in the current input mode is used.
      if (hit == null && code > 32 && b.isChar((char) code, input().getInputMode())) hit = b;
    }
    // Codes below 32 pass no character.
    press(hit, code >= 32 ? (char) code : 0);
  }

  public static void type(String s) { for (char c : s.toCharArray()) key(c); }

  /** Soft key 1 (left, F1) or 2 (right, F2): fires the command it shows. */
  public static void soft(int n) { press((J2SEButton) softButton(n), (char) 0); }

  /** The command on soft key 1 or 2, or null. */
  public static Command softCommand(int n) { return softButton(n).getCommand(); }

  /** The current Displayable's commands (over two: soft key 1 shows "Menu"). */
  public static Command[] commands() {
    Vector v = display().getCurrentUI().getCommandsUI();
    Command[] r = new Command[v.size()];
    for (int i = 0; i < r.length; i++) r[i] = ((CommandUI) v.get(i)).getCommand();
    return r;
  }

  /** Fires a command of the current Displayable on the event thread. */
  public static void command(Command c) { run(() -> display().commandAction(c, display().getCurrent())); }

  /** Runs r on the event thread; returns when r and events it queued are done. */
  public static void run(Runnable r) {
    AtomicBoolean done = new AtomicBoolean();
    MIDlet m = midlet();
    Display.getDisplay(m).callSerially(() -> {
      try { r.run(); } catch (Throwable e) { error = e; }
      // This is queued behind whatever r queued, so done is set only after those events have run.
      Display.getDisplay(midlet()).callSerially(() -> done.set(true));
    });
    // The wait also ends when the MIDlet has changed, for example after an exit.
    waitFor("event thread", () -> done.get() || midlet() != m);
  }

  /** Waits until the events queued so far are handled. */
  public static void idle() { run(() -> { }); }

  public static void waitFor(String what, BooleanSupplier c) {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (!c.getAsBoolean()) {
      check();
      // Fails after 5 s rather than hanging the build.
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
      // Polls every 10 ms.
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** Fails with what a thread died of (an exception kills the event thread). */
  public static void check() { if (error != null) throw new AssertionError("MIDlet thread failed", error); }

  /** The display as painted: 176x220, canvas at y 22..198, soft key labels below. */
  public static BufferedImage screen() {
    // Waits for queued events first, so the image includes the latest paint.
    idle();
    return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
  }

  static J2SEInputMethod input() { return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod(); }

  static DisplayAccess display() { return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess(); }

  static SoftButton softButton(int n) {
    for (Object o : DeviceFactory.getDevice().getSoftButtons())
      if (((SoftButton) o).getName().equals("SOFT" + n)) return (SoftButton) o;
    throw new IllegalArgumentException("soft key " + n);
  }

  static void press(J2SEButton b, char c) {
    // Press and release run separately, so each one's events finish before the next.
    run(() -> input().buttonPressed(b, c));
    run(() -> input().buttonReleased(b, c));
  }
}
