/*
 * Tests the rules that the game's question drawing, placeholder filling, scoring, text wrapping
 * and layout, bitmap fonts, focus movement, selection screens, progress bar, background drawing
 * and gradient band sizing rely on. Phone.start must run before any test, because fonts, images
 * and screens need it. Private state is reached through reflection: get reads a field and fill
 * invokes the private placeholder filler. Screen tests make a screen current through show and then
 * drive it with Phone.key and Phone.command.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the running phone (fonts, images and screens need it). */
public class RulesTest {
  /**
   * Game-action values passed as the second argument of handleKey, alongside the key codes -1, -2
   * and -4 used below.
   */
  static final int UP = 1, DOWN = 6, RIGHT = 5;

  /**
   * Runs once for the whole class; every test below needs the phone started.
   */
  @BeforeClass
  public static void phone() {
    Phone.start();
  }

  /**
   * getDeclaredField only finds fields declared on c itself, not inherited ones, and throws
   * NoSuchFieldException for an unknown name.
   */
  static Object get(Object o, Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /**
   * Calls the private filler so raw bank texts can be compared with what the public getters
   * return; an exception from the method arrives wrapped in InvocationTargetException.
   */
  static String fill(QuestionBank bank, String text) throws Exception {
    Method m = QuestionBank.class.getDeclaredMethod("fillPlaceholders", String.class);
    m.setAccessible(true);
    return (String) m.invoke(bank, text);
  }

  static void show(Displayable screen) {
    // setCurrent goes through Phone.run, and Phone.screen is called before the helper returns.
    Phone.run(() -> Display.getDisplay(Phone.midlet()).setCurrent(screen));
    Phone.screen();
  }

  @Test
  public void questionBankDrawsFourQuestionsOfEachCategoryWithoutRepeats() {
    QuestionBank bank = new QuestionBank("en");
    bank.start("ann", "bob", 9000, new byte[] {0, 1});
    List<String> categories = new ArrayList<>();
    HashSet<String> questions = new HashSet<>();
    // Twelve draws: three categories of four questions each, with no question text repeated.
    for (int i = 0; i < 12; i++) {
      assertTrue(bank.nextQuestion());
      categories.add(bank.getCategoryName());
      assertTrue("repeated: " + bank.getQuestion(), questions.add(bank.getQuestion()));
      assertFalse(bank.getQuestion().indexOf('\u0780') >= 0);
    }
    // A thirteenth draw reports that the bank is exhausted.
    assertFalse(bank.nextQuestion());
    for (int name : new int[] {36, 17, 0})
      assertEquals(4, categories.stream().filter(Texts.get(name)::equals).count());
    // isBlockedAt lets a pair of category 2 come twice: both copies read the same record
    String[] twice = new String[2];
    byte[][] scores = new byte[2][];
    // The arrays passed in are output slots filled in place, one per requested pair.
    bank.loadQuestions(new byte[] {2, 2}, new byte[] {1, 1}, twice, new String[2], new byte[2][], scores);
    assertEquals(twice[0], twice[1]);
    assertArrayEquals(scores[0], scores[1]);
  }

  @Test
  public void placeholdersFillNamesAgeAndGenderWordsWithCapitalsAfterASentence() throws Exception {
    QuestionBank bank = new QuestionBank("en");
    bank.placeholderValues.put('x', "he");
    bank.placeholderValues.put('y', "she");
    String text = "\u0780N__ loves \u0780P__. \u0780xym is here. \u0780yxf too, \u0780D__ days.";
    bank.start("ann", "bob", 12000, new byte[] {0, 1});
    // Gender bytes {0, 1}: the x-then-y token gives "he" and the y-then-x token gives "she". Both
    // are capitalised because they open a sentence; "bob" in mid-sentence stays lower case.
    assertEquals("Ann loves bob. He is here. She too, 12000 days.", fill(bank, text));
    bank.start("ann", "bob", 12000, new byte[] {1, 0});
    // Swapping the gender bytes to {1, 0} swaps which word each token picks.
    assertEquals("Ann loves bob. She is here. He too, 12000 days.", fill(bank, text));
  }

  /** Answers every question with the option of the given score. */
  static QuestionBank answerAll(int score) throws Exception {
    QuestionBank bank = new QuestionBank("en");
    bank.start("ann", "bob", 9000, new byte[] {0, 1});
    // optionScores is indexed by question index and then by option, and holds each option's score.
    byte[][] scores = (byte[][]) get(bank, QuestionBank.class, "optionScores");
    while (bank.nextQuestion()) {
      byte[] options = scores[bank.getQuestionIndex()];
      int option = 0;
      while (options[option] != score) option++;
      bank.addScore(option);
    }
    // Once every question is answered, advanceOrFinish reports that there is nothing left.
    assertFalse(bank.advanceOrFinish());
    return bank;
  }

  @Test
  public void scoresGiveBandsPercentsLevelAndTheResultTextsOfTheBands() throws Exception {
    // Percents are truncated. Two points per answer out of three gives 2/3, which is 66 rather
    // than 67, and three points gives 100.
    int[][] expected = {{0, 0, 0}, {2, 66, 1}, {3, 100, 2}}; // score per answer, percent, band = level
    for (int[] e : expected) {
      QuestionBank bank = answerAll(e[0]);
      assertArrayEquals(new int[] {e[1], e[1], e[1]}, bank.getScorePercents());
      assertEquals(e[2], bank.getResultLevel());
      byte b = (byte) e[2];
      // The bands are given per category. Result index 0 supplies the primary text as element 0.
      String[] texts = bank.readResultTexts(new byte[] {b, b, b}, (byte) 0);
      assertEquals(fill(bank, texts[0]), bank.getPrimaryResult());
      HashSet<String> bodies = new HashSet<>();
      // Element 1 is the body text. The three result indices must give three different bodies, and
      // the secondary result must be one of them.
      for (byte r = 0; r < 3; r++)
        bodies.add(fill(bank, bank.readResultTexts(new byte[] {b, b, b}, r)[1]));
      assertEquals("three bodies", 3, bodies.size());
      assertTrue(bodies.contains(bank.getSecondaryResult()));
    }
  }

  @Test
  public void textUtilSplitsAndWraps() {
    // Empty fields are kept, including the one after a trailing separator.
    assertArrayEquals(new String[] {"a", "", "b", ""}, TextUtil.split("a,,b,", ','));
    assertArrayEquals(new String[] {"abc"}, TextUtil.split("abc", ','));
    Font font = Font.getDefaultFont();
    // The width of "one t" fits "one" but not "one two", so the break falls at the space.
    assertArrayEquals(new String[] {"one", "two"}, TextUtil.wrapText("one two", font, font.stringWidth("one t"), 500));
    // Wide enough for five letters but not ten, so the single long word has to be cut.
    int width = font.stringWidth("abcde") + 1;
    String[] cut = TextUtil.wrapText("abcdefghij", font, width, 500);
    assertTrue("a word longer than the line is cut", cut.length > 1);
    assertEquals("abcdefghij", String.join("", cut));
    // With both width arguments equal, every cut piece fits the width.
    for (String line : TextUtil.wrapText("abcdefghij", font, width, width))
      assertTrue("within the width: " + line, font.stringWidth(line) <= width);
    // A width narrower than any glyph still places one character per line, so wrapping always
    // makes progress.
    assertArrayEquals("narrower than a character", new String[] {"a", "b", "c"}, TextUtil.wrapText("abc", font, 1, 1));
    assertArrayEquals(new String[] {"ab", "cd"}, TextUtil.wrapText("ab\ncd", font, 500, 500));
    // A zero width leaves the text unwrapped.
    assertArrayEquals(new String[] {"one two"}, TextUtil.wrapText("one two", font, 0, 0));
  }

  @Test
  public void textLayoutBreaksAtTheMarkerAndAtNewlines() {
    // glyph 0 is 5 wide, glyph 1 (the marker, a space) 3 wide: "aa aa aa"
    TextLayout text = new TextLayout(Image.createImage(8, 10), new int[] {0, 0, 1, 0, 0, 1, 0, 0},
        new short[] {0, 5}, new byte[] {5, 3}, 10, 1, 0);
    // "aa aa" measures 5+5+3+5+5 = 23 and fits in 25, but adding " aa" would not. That gives two
    // lines of height 10 with a gap of 2 between them: 2*12-2 = 22.
    text.layout(25, 25, 2, Graphics.LEFT);
    assertEquals(23, text.getMaxLineWidth());
    assertEquals(2 * 12 - 2, text.getHeight());
    // Each "aa" is 10 wide, more than 5, yet stays whole on its own line: three lines, 3*12-2 =
    // 34.
    text.layout(5, 5, 2, Graphics.LEFT);
    assertEquals("words are never split", 3 * 12 - 2, text.getHeight());
    text.layout(100, 100, 2, Graphics.LEFT);
    // At width 100 the whole run fits on one line: 5+5+3+5+5+3+5+5 = 36.
    assertEquals("soft breaks are undone", 36, text.getMaxLineWidth());
    // Glyph -2 ends a line: "a" is 5 wide and "aa" is 10. Without a layout call the two lines
    // stack 20 high, with no gap.
    TextLayout lines = new TextLayout(Image.createImage(8, 10), new int[] {0, -2, 0, 0}, new short[] {0, 5},
        new byte[] {5, 3}, 10, 1, 0);
    assertEquals(10, lines.getMaxLineWidth());
    assertEquals(2 * 10, lines.getHeight());
  }

  @Test
  public void fontFactoryLoadsTheStripAndSkipsCharactersMissingFromTheMap() {
    FontFactory font = FontFactory.forPath("/menufont-selected.bmf");
    TextLayout known = font.glyphsFor("Qué ça");
    assertTrue(known.getMaxLineWidth() > 0);
    // Characters missing from the font map add no width, so the text with extra CJK characters
    // measures the same.
    assertEquals(known.getMaxLineWidth(), font.glyphsFor("Qu\u4e00é ça\u4e01").getMaxLineWidth());
    assertEquals("two lines, one pixel apart", 2 * known.getHeight() + 1, font.glyphsFor("Qué\nça").getHeight());
    // A resource that cannot be found gives a null layout.
    assertNull(FontFactory.forPath("/missing.bmf").glyphsFor("x"));
  }

  @Test
  public void itemContainerMovesTheFocusOverFocusableItemsInItsGrid() {
    ItemContainer grid = new ItemContainer(true, ImageLoader.cancelStyle);
    // Each row has four items, and only the last two (text field and value field) are focusable.
    // That makes indices 2, 3, 6 and 7 the focus targets.
    for (int row = 0; row < 2; row++) {
      grid.addItem(new Label(null, "name", ImageLoader.pressedStyle));
      grid.addItem(new Label(null, " ", ImageLoader.genderLabelStyle));
      grid.addItem(new TextInputField(null, "", 15, 0, ImageLoader.valueStyle));
      ValueField gender = new ValueField(null, (byte) 0);
      gender.applyStyle(ImageLoader.genderLabelStyle);
      grid.addItem(gender);
    }
    grid.setBounds(150, 150);
    assertEquals("the first focusable item", 2, grid.focusIndex);
    assertTrue(grid.handleKey(-4, RIGHT));
    assertEquals(3, grid.focusIndex);
    // Down from 3 lands on 6, the text field of the second row.
    assertTrue(grid.handleKey(-2, DOWN));
    assertEquals("down goes a row on", 6, grid.focusIndex);
    assertTrue(grid.handleKey(-1, UP));
    assertEquals(3, grid.focusIndex);
    // Up from 3 has no row above it, so focus falls back to the earlier focusable item 2.
    assertTrue(grid.handleKey(-1, UP));
    assertEquals(2, grid.focusIndex);
    assertFalse("nothing focusable above", grid.handleKey(-1, UP));
    // The table's only entry, key 4, holds 3. Per the name, the grid reads it as three columns:
    // four items make one full row and one part row.
    ResourceTable threeColumns = new ResourceTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null,
        new short[] {4}, new Object[] {3});
    ItemContainer four = new ItemContainer(true, threeColumns);
    for (int i = 0; i < 4; i++)
      four.addItem(new ChoiceItem("entry", null, 3, ImageLoader.menuStyle));
    four.setBounds(150, 150);
    assertEquals("the incomplete last row counts", 2 * four.getItem(0).height, four.measuredHeight);
    assertTrue(four.handleKey(-2, DOWN));
    // Down from 0 moves three items on, to 3, the single item of the second row.
    assertEquals("down goes a row on", 3, four.focusIndex);
  }

  @Test
  public void itemContainerKeepsNoFocusOnRemovedItemsAndScrollsWithoutOne() {
    ItemContainer list = new ItemContainer(true, ImageLoader.cancelButtonStyle);
    list.addItem(new ChoiceItem("entry", null, 3, ImageLoader.menuStyle));
    list.addItem(new Label(null, "text", ImageLoader.menuStyle));
    list.setBounds(150, 150);
    // Removing the only focusable item leaves just the label, so the focus is cleared and the
    // index becomes -1.
    list.removeItem(0);
    assertNull("nothing focusable is left", list.focusedItem);
    assertEquals(-1, list.focusIndex);
    list.addItem(new ChoiceItem("entry", null, 3, ImageLoader.menuStyle));
    list.setBounds(150, 150);
    // The new ChoiceItem sits at index 1 after the label and takes the focus once it is laid out
    // again.
    assertEquals(1, list.focusIndex);
    list.clear();
    assertNull("a cleared list", list.focusedItem);
    ItemContainer smooth = new ItemContainer(true);
    // An empty container with a pending scroll target still moves, and tick returns true to ask
    // for a repaint.
    smooth.targetScroll = -30;
    assertTrue("a scroll step repaints", smooth.tick());
  }

  @Test
  public void itemContainerWrapsOnlyWithAViewport() {
    for (int top : new int[] {-1, 0}) {
      // The fourth argument is -1 in one pass and 0 in the other; only 0 makes down from the last
      // item wrap to the first.
      ItemContainer list = new ItemContainer(null, true, ImageLoader.cancelButtonStyle, top, 150);
      for (int i = 0; i < 3; i++)
        list.addItem(new ChoiceItem("entry", null, 3, ImageLoader.menuStyle));
      list.setBounds(150, 150);
      list.handleKey(-2, DOWN);
      list.handleKey(-2, DOWN);
      assertEquals(2, list.focusIndex);
      // With -1, handleKey returns false at the end and the focus stays on 2.
      assertEquals(top == 0, list.handleKey(-2, DOWN));
      assertEquals(top == 0 ? 0 : 2, list.focusIndex);
    }
  }

  @Test
  public void choiceGroupSelectsByFireAndByDigit() {
    Commands list = new Commands("t", 3, ImageLoader.cancelButtonStyle);
    for (int i = 0; i < 3; i++)
      list.addEntry("entry " + i, null, ImageLoader.menuStyle);
    Command select = new Command("select", Command.OK, 1);
    list.setSelectCommand(select);
    List<Integer> picked = new ArrayList<>();
    // -9 would record any command other than select; none is expected.
    list.setCommandListener((c, d) -> picked.add(c == select ? list.getSelectedIndex() : -9));
    show(list);
    // Down moves to entry 1 and fire selects it. The digit '3' then selects entry 2 and '1' entry
    // 0, while '4' is past the three entries and adds nothing.
    Phone.key(-2);
    Phone.key(-5);
    Phone.key('3');
    Phone.key('4');
    Phone.key('1');
    assertEquals(Arrays.asList(1, 2, 0), picked);
  }

  @Test
  public void theTestScoresTheAnswerPickedByDigitOrByMoveAndFire() {
    List<Integer> scored = new ArrayList<>();
    // Subclass that records every option passed to addScore before scoring it.
    QuestionBank bank = new QuestionBank("en") {
      public void addScore(int option) {
        scored.add(option);
        super.addScore(option);
      }
    };
    bank.start("ann", "bob", 9000, new byte[] {0, 1});
    Command ok = new Command("ok", Command.OK, 1), page = new Command("page", Command.BACK, 1);
    List<Command> done = new ArrayList<>();
    PagedMenuScreen test = new PagedMenuScreen("q", ok, page, bank, ImageLoader.iconStyle);
    test.setCommandListener((c, d) -> done.add(c));
    show(test);
    for (int q = 0; q < 12; q++) {
      // When a question carries a hint, the ok command is sent before the question is answered.
      if (bank.hasHint())
        Phone.command(ok);
      Phone.screen();
      if (q % 2 == 0) {
        Phone.key('3');
        Phone.key('2'); // a second digit changes the pick
      } else {
        Phone.key('1');
        Phone.key(-2);
      }
      Phone.key(-5);
    }
    // Answers alternate between the two key paths, and the recorded options alternate 1, 2.
    assertEquals(Arrays.asList(1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2), scored);
    assertEquals(Arrays.asList(ok), done);
  }

  @Test
  public void progressBarFinishesOnceAfterTheDurationOfItsFocusedStyle() throws Exception {
    Menu menu = new Menu("p", ImageLoader.okButtonStyle);
    ProgressBar bar = new ProgressBar(null);
    menu.addItem(bar);
    List<Item> changed = new ArrayList<>();
    menu.setListener(changed::add);
    assertFalse(bar.isFinished());
    long start = System.currentTimeMillis();
    show(menu);
    // The listener is told once the bar is full; that must take at least 1900 ms from showing the
    // menu.
    Phone.waitFor("bar full", () -> !changed.isEmpty());
    assertTrue(System.currentTimeMillis() - start >= 1900);
    assertTrue(bar.isFinished());
    // Laying the full bar out again and waiting 300 ms must not notify the listener a second time.
    Phone.run(bar::invalidate); // laid out again once full
    Phone.screen();
    Thread.sleep(300);
    assertEquals(Arrays.asList(bar), changed);
  }

  @Test
  public void barBackgroundDrawsTheSameAtAnyOffset() {
    int[][] drawn = new int[2][176 * 150];
    for (int at = 0; at < 2; at++) {
      Image image = Image.createImage(200, 200);
      // The skin is drawn at offsets 0 and 10 in a larger image and read back from the same
      // corner. Identical pixels mean the drawing depends only on the size, not on the position.
      ImageLoader.menuSkin.draw(at * 10, at * 10, 176, 150, image.getGraphics());
      image.getRGB(drawn[at], 0, 176, at * 10, at * 10, 176, 150);
    }
    assertArrayEquals(drawn[0], drawn[1]);
  }

  @Test
  public void gradientFillSharesWhatTheFixedBandsLeaveByPercent() throws Exception {
    GradientFill fill = new GradientFill(new int[][] {{0, 0}, {0, 0}, {0, 0}}, new int[] {40, 20, 60},
        new boolean[] {true, false, true}, null, (byte) 0, false);
    // Band 1 keeps its 20 pixels, leaving 101. The two true bands take 40 and 60 percent of that:
    // 40, then 61, which fills the 101 exactly.
    fill.computeBandSizes(121);
    assertArrayEquals(new int[] {40, 20, 61}, (int[]) get(fill, GradientFill.class, "bandHeights"));
    // At 70, 50 pixels are left: 40 percent gives 20 and 60 percent gives 30.
    fill.computeBandSizes(70);
    assertArrayEquals(new int[] {20, 20, 30}, (int[]) get(fill, GradientFill.class, "bandHeights"));
  }
}
