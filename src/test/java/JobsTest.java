/*
 * Drives the whole app through Phone: each test starts an emulator, presses keys or fires commands
 * by label, then checks the current screen, its items, loaded texts or painted pixels. The helpers
 * chain into the usual route. mainMenu gets past the language choice and the splash. namesGiven
 * fills the name form. firstQuestion passes the about screen and the progress bar. answerAll runs
 * the questions to the chart. Layout and focus happen at paint, so shown() forces a paint before a
 * screen is read. Waits poll until a condition holds or Phone's timeout ends, instead of sleeping
 * a fixed time.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** One test a job of the app, driven by key presses on the headless phone. */
public class JobsTest {
  /**
   * Negative key codes that Phone.key matches to the arrow and FIRE buttons; digits and letters
   * are passed as their char codes.
   */
  static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5;

  /** The current screen once it has been painted (layout and focus happen at paint). */
  static Displayable shown() {
    // Phone.screen waits until the event thread is idle, so any pending paint has run before the
    // screen is returned.
    Phone.screen();
    return Phone.current();
  }

  /**
   * The label must match exactly; null tells the tests that the current screen lacks that command.
   */
  static Command command(String label) {
    for (Command c : Phone.commands())
      if (c.getLabel().equals(label)) return c;
    return null;
  }

  static void fire(String label) {
    // Fails with the label when the command is absent, rather than passing null on to
    // Phone.command.
    assertNotNull("command " + label, command(label));
    Phone.command(command(label));
    shown();
  }

  /**
   * Reads a private field by reflection; getDeclaredField finds only fields declared on the
   * object's own class, not inherited ones.
   */
  static Object field(Object o, String name) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** A first start in English, past the welcome screen. */
  static Commands mainMenu() {
    Phone.start();
    shown();
    // On the first-start language choice, '2' picks the second entry, the one the language test
    // finds preselected as English.
    Phone.key('2');
    // Keys are ignored while the logo shows, so FIRE is pressed again on each poll until the main
    // menu appears.
    Phone.waitFor("main menu", () -> { Phone.key(FIRE); return Phone.current() instanceof Commands; });
    return (Commands) shown();
  }

  /** From the main menu on its first entry: both names typed and confirmed, the birth date form. */
  static Menu namesGiven() {
    // FIRE opens the first main-menu entry, the name form, with the focus on the first name.
    Phone.key(FIRE);
    shown();
    Phone.type("ann");
    // DOWN moves on to the second name field, item 6, where the birth date test later finds "Bob".
    Phone.key(DOWN);
    Phone.type("bob");
    // With both names filled, OK opens the birth date form, whose item 1 is the DatePicker.
    fire("OK");
    return (Menu) Phone.current();
  }

  static Menu datesForm() {
    mainMenu();
    return namesGiven();
  }

  /** From the birth date form, through the about screen to the first question. */
  static void firstQuestion() {
    // The first OK leaves the date form for the about screen; the second starts the progress bar,
    // which fills in about 2 s, inside the 5 s timeout.
    fire("OK");
    fire("OK");
    Phone.waitFor("first question", () -> Phone.current() instanceof PagedMenuScreen);
  }

  static void startTest() {
    datesForm();
    firstQuestion();
  }

  /** Answers every question with its second option, picked by digit, and confirms the chart. */
  static void answerAll() {
    // The step cap turns a question loop that never ends into a failure instead of a hang.
    for (int steps = 0; Phone.current() instanceof PagedMenuScreen; steps++) {
      assertTrue("questions never end", steps < 30);
      shown();
      Phone.key('2');
      fire("OK");
    }
    Phone.waitFor("chart", () -> Phone.current() instanceof AnimatedBarChart);
  }

  static int[] pixels(BufferedImage image) {
    // All pixels in row order, so two screens compare with Arrays.equals.
    return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
  }

  @Test
  public void firstStartOffersFiveLanguagesAndLoadsTheChosenOne() {
    Phone.start();
    Commands choice = (Commands) shown();
    assertEquals(5, choice.container.size());
    assertEquals("Italiano", ((Label) choice.getItem(4)).getText());
    // The language choice has no commands, so there is nothing to go back to.
    assertEquals("no way back from the first choice", 0, Phone.commands().length);
    Phone.key('4');
    assertTrue(Phone.current() instanceof SplashScreen);
    assertEquals("Menu", Texts.get(1));
    assertEquals("Plus", Texts.get(35));
  }

  @Test
  public void welcomeShowsTheLogoThenAnyKeyOpensTheMainMenuWhichRemembersItsEntry() {
    Phone.start();
    shown();
    Phone.key('2');
    Phone.key(FIRE);
    // A key pressed while the logo is shown leaves the splash screen in place.
    assertTrue("keys wait for the logo", Phone.current() instanceof SplashScreen);
    Phone.waitFor("main menu", () -> { Phone.key('x'); return Phone.current() instanceof Commands; });
    Commands menu = (Commands) shown();
    assertEquals(3, menu.container.size());
    assertEquals(0, menu.getSelectedIndex());
    Phone.key(DOWN);
    Phone.key(FIRE);
    assertEquals("the sub menu", 3, ((Commands) shown()).container.size());
    assertNotNull(command("Back"));
    fire("Back");
    assertEquals(1, ((Commands) Phone.current()).getSelectedIndex());
  }

  @Test
  public void nameFormTakesTwoNamesGendersAndDeletes() {
    mainMenu();
    Phone.key(FIRE);
    Menu form = (Menu) shown();
    TextInputField first = (TextInputField) form.getItem(2);
    assertNotNull(command("Back"));
    Phone.type("a");
    // Back disappears once the name has text and returns when the name is empty again.
    assertNull(command("Back"));
    fire("Delete");
    assertEquals("", first.getText());
    assertNotNull("back returns with an empty name", command("Back"));
    Phone.type("ann lee");
    // INITIAL_CAPS_WORD capitalises the first letter after the start or a space, so "ann lee"
    // becomes "Ann Lee".
    assertEquals("Ann Lee", first.getText());
    fire("Delete");
    assertEquals("Ann Le", first.getText());
    Phone.key(RIGHT);
    Phone.key(FIRE);
    assertEquals(1, ((ValueField) form.getItem(3)).getValue());
    fire("Delete");
    assertEquals("delete on the gender toggle", "Ann Le", first.getText());
    fire("OK");
    assertSame("an empty second name keeps the form", form, Phone.current());
    Phone.key(DOWN);
    Phone.type("  ");
    fire("OK");
    assertSame("a blank second name keeps the form", form, Phone.current());
    Phone.type("bob");
    fire("OK");
    assertTrue(((Menu) Phone.current()).getItem(1) instanceof DatePicker);
  }

  @Test
  public void birthDateIsSetWithTheKeysAndKept() {
    datesForm();
    // Each digit replaces the one at the caret and the caret skips the dots, so "24121990" fills
    // dd.mm.yyyy as 24.12.1990.
    Phone.type("24121990");
    fire("OK");
    assertTrue("the about screen", Phone.current() instanceof SliderItem);
    fire("Back");
    assertEquals("24.12.1990", ((DatePicker) ((Menu) Phone.current()).getItem(1)).getText());
    // A second Back from the date form returns to the names, still holding what was typed.
    fire("Back");
    assertEquals("Bob", ((TextInputField) ((Menu) Phone.current()).getItem(6)).getText());
  }

  @Test
  public void aboutConfirmShowsTheProgressBarThenTheFirstQuestion() {
    datesForm();
    fire("OK");
    fire("OK");
    assertTrue(((Menu) Phone.current()).getItem(0) instanceof ProgressBar);
    long start = System.currentTimeMillis();
    Phone.waitFor("first question", () -> Phone.current() instanceof PagedMenuScreen);
    assertTrue("the bar fills over 2 s", System.currentTimeMillis() - start > 1500);
  }

  @Test
  public void thePageCommandShowsTheHintOfAQuestionAgain() {
    startTest();
    // Looks for a question page that offers Back, the one with a hint. It answers pages with OK,
    // and starts again when a draw has no such page; a cap of 100 steps stops the search.
    for (int steps = 0; command("Back") == null; steps++) {
      assertTrue("no question with a hint", steps < 100);
      if (Phone.current() instanceof PagedMenuScreen) fire("OK");
      else startTest(); // the draw held no question with a hint: a new start draws again
    }
    int[] answers = pixels(Phone.screen());
    fire("Back");
    assertNull("the hint page", command("Back"));
    // The hint page must look different from the answers; OK must bring back exactly the same
    // pixels.
    assertFalse(Arrays.equals(answers, pixels(Phone.screen())));
    fire("OK");
    assertArrayEquals("the answers again", answers, pixels(Phone.screen()));
  }

  @Test
  public void twelveAnswersEndInTheChartThenTheVerdictAndTheAnswer() throws Exception {
    startTest();
    answerAll();
    int[] percents = (int[]) field(Phone.midlet(), "historyValues");
    assertEquals(3, percents.length);
    AnimatedBarChart chart = (AnimatedBarChart) shown();
    java.lang.reflect.Field start = AnimatedBarChart.class.getDeclaredField("startTime");
    start.setAccessible(true);
    start.setLong(chart, start.getLong(chart) - 10000); // the last step comes late
    int[] offsets = (int[]) field(chart, "barOffsets"), ends = new int[3];
    int barHeight = (Integer) field(chart, "barHeight");
    // Bars grow upwards, so the end offset is negative; with barHeight 150 and 33 percent it is
    // -4950/100 = -49.
    for (int i = 0; i < 3; i++) ends[i] = -barHeight * percents[i] / 100;
    // offsets is the chart's own array object, so values the chart writes into it are visible on
    // each poll.
    Phone.waitFor("bars end at their percents", () -> Arrays.equals(ends, offsets));
    fire("OK");
    assertTrue("the verdict", Phone.current() instanceof SliderItem);
    assertNotNull(command("Close"));
    fire("OK");
    assertTrue("the answer", Phone.current() instanceof SliderItem);
    // The answer screen has only Close, which leads back to the three-entry main menu.
    assertNull(command("OK"));
    fire("Close");
    assertTrue("the main menu", Phone.current() instanceof Commands);
    assertEquals(3, ((Commands) Phone.current()).container.size());
  }

  @Test
  public void subMenuShowsNoticeCreditsAndHistoryOnceThereAreResults() {
    mainMenu();
    Phone.key(DOWN);
    Phone.key(FIRE);
    Commands more = (Commands) shown();
    assertEquals("no history yet", 3, more.container.size());
    Phone.key('1');
    assertTrue("notice", Phone.current() instanceof SliderItem);
    fire("Back");
    Phone.key('2');
    assertTrue("credits", Phone.current() instanceof SliderItem);
    fire("Back");
    fire("Back");
    // UP goes back to the first entry, since namesGiven starts by pressing FIRE.
    Phone.key(UP);
    namesGiven();
    firstQuestion();
    answerAll();
    fire("OK");
    fire("Close");
    Phone.key('2');
    // With one result stored, the sub menu gains a fourth entry, the history chart, reached with
    // '1'.
    assertEquals(4, ((Commands) shown()).container.size());
    Phone.key('1');
    assertTrue("history chart", Phone.current() instanceof AnimatedBarChart);
  }

  @Test
  public void languageChangeFromTheSubMenuSwitchesTextsCommandsAndQuestions() throws Exception {
    mainMenu();
    Phone.key('2');
    Phone.key('3');
    Commands languages = (Commands) shown();
    // '1' then picks the first language, and texts, commands and the question resource all switch
    // with it.
    assertEquals("English is preselected", 1, languages.getSelectedIndex());
    Phone.key('1');
    assertEquals("Mehr", Texts.get(35));
    assertNotNull(command("Zurück"));
    assertEquals("/vars_de", ((QuestionBank) field(Phone.midlet(), "engine")).varsResource);
  }

  @Test
  public void textScreensScrollWithUpAndDown() {
    datesForm();
    fire("OK");
    int[] top = pixels(Phone.screen());
    Phone.key(DOWN);
    int[] scrolled = pixels(Phone.screen());
    assertFalse("down scrolls", Arrays.equals(top, scrolled));
    Phone.key(UP);
    assertArrayEquals("up scrolls back", top, pixels(Phone.screen()));
  }

  @Test
  public void exitSavesTheStateAndTheNextStartReadsItBack() {
    startTest();
    answerAll();
    fire("OK");
    fire("Close");
    // '3' exits the app; the restart below reuses the same RecordStore, so the saved state must
    // come back.
    Phone.key('3');
    Phone.waitFor("exit", Phone::exited);
    Phone.restart();
    assertTrue("no language choice", shown() instanceof SplashScreen);
    Phone.waitFor("main menu", () -> { Phone.key(FIRE); return Phone.current() instanceof Commands; });
    Phone.key('1');
    Menu form = (Menu) shown();
    assertEquals("Ann", ((TextInputField) form.getItem(2)).getText());
    assertEquals("Bob", ((TextInputField) form.getItem(6)).getText());
    // Three Deletes empty the three-letter name in focus, so that Back is offered again.
    fire("Delete");
    fire("Delete");
    fire("Delete");
    fire("Back");
    Phone.key('2');
    assertEquals("history offered", 4, ((Commands) shown()).container.size());
  }
}
