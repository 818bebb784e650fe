/*
 * Asks for two names with genders and a birth date, runs a QuestionBank calculation on a worker
 * thread and shows its results as texts and a chart. Each screen is built fresh by a show method
 * that ends in showScreen. showScreen records the byte state code that commandAction and onChange
 * dispatch on, plus a stateArg that the progress screen uses as the state to go to next.
 * Persistent fields go to a single record-store record, written by encodeState and read by
 * decodeState in the same field order, on start and on exit. Texts, commands and the engine are
 * rebuilt by setLanguage whenever the language changes, and images are loaded through a
 * per-language cache.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The MIDlet runs as a state machine. Each screen stores a byte state code, and commandAction and
 * onChange dispatch on it. The codes are: 0 main menu, 1 sub menu, 2/36 language, 20 welcome, 21
 * names, 34 date, 32 about, 31 progress, 22 result, 23 notice, 30 history, 24 verdict, 33 answer.
 */
public class TruthTestMidlet
  extends MIDlet
  implements CommandListener, ChangeListener, Runnable
{
  public final static String[] languageNames = {"Deutsch", "English", "Español", "Français", "Italiano"};
  public final static String[] languageCodes = {"de", "en", "es", "fr", "it"};

  /**
   * Current screen code, set only by showScreen. previousState and previousStateArg keep the
   * values it replaced.
   */
  private byte state;
  private byte previousState;
  /**
   * On the progress screen (31) this holds the state to navigate to when the bar finishes. Other
   * screens get 0.
   */
  private byte stateArg;
  private byte previousStateArg;
  /**
   * Last chosen index for the main menu (0), the sub menu (1) and the language menu (2), used to
   * preselect an entry when those menus are rebuilt.
   */
  private byte[] selections = new byte[3];
  /**
   * Tells whether the name form currently offers delete instead of back. onChange flips it as the
   * edited field becomes empty or non-empty.
   */
  private boolean hasNameText;
  private Display display;
  private static Hashtable imageCache = new Hashtable();

  private Command backCommand;
  private Command okCommand;
  private Command exitCommand;
  private Command confirmCommand;
  private Command selectCommand;
  private Command deleteCommand;
  private Command helpCommand;
  private Command closeCommand;
  private Command settingsCommand;
  private Command ackCommand;

  private String firstName, secondName;
  private String questionText, verdictText, answerText;
  private QuestionBank engine;
  private int resultLevel;
  private int[] historyValues;
  /**
   * Gender bytes for the first and second name. They are edited through the ValueFields on the
   * name form and passed to the engine.
   */
  private byte[] genders = {0, 1};
  /**
   * Epoch milliseconds from the date picker. run turns the difference from now into whole days.
   */
  private long birthTimeMillis;
  private int extraCount;

  /**
   * Shared between the UI thread and the worker. calculating selects engine.start or
   * engine.advanceOrFinish in run. The worker sets workDone when it ends, even after an exception,
   * and the UI thread polls it.
   */
  private volatile boolean workDone, calculating;
  /**
   * Static so that the static loadLocalizedImage can pick the language-specific image.
   */
  private static byte languageIndex;
  /**
   * Cleared only when decodeState reads a stored record. Until then startApp opens the first-run
   * language menu.
   */
  private boolean firstRun = true;

  /**
   * display is set only once showScreen has run, so this setup happens on the first start and a
   * resume after pauseApp keeps the current screen.
   */
  public void startApp() throws MIDletStateChangeException {
    ImageLoader.display = Display.getDisplay(this);
    if(display == null) {
      // App started
      loadState();

      // Preselect the stored language in the language menu
      selections[2] = languageIndex;
      setLanguage(languageCodes[languageIndex]);

      if(firstRun)
        navigate((byte)36, (byte)0);
      else
        showWelcome();
    }
  }

  /**
   * Opens the store without creating it first, so a missing store can be told apart: it is then
   * created and seeded with the empty defaults set here. Otherwise the first record is decoded.
   * Errors are swallowed, leaving the defaults and firstRun as they are.
   */
  private void loadState() {
    firstName = "";
    secondName = "";
    questionText = "";
    verdictText = "";
    answerText = "";

    RecordStore rs = null;
    boolean notFound = false;
    try {
      rs = RecordStore.openRecordStore("TruthTest", false);
    }
    catch(RecordStoreNotFoundException e) {
      notFound = true;
    }
    catch(Exception e) {
    }


    try {
      if(notFound) {
        rs = RecordStore.openRecordStore("TruthTest", true);
        System.out.println(rs);
        byte[] data = encodeState();
        rs.addRecord(data, 0, data.length);
      }
      else {
        // Record store found: Load data
        byte[] data = rs.enumerateRecords(null, null, false).nextRecord();
        // Reads the first record the enumeration returns.
        decodeState(data);
      }
    }
    catch(Exception e) {
    }
    finally { try { rs.closeRecordStore(); } catch(Exception e) {} }
  }

  public void pauseApp() {
  }

  /**
   * saveState also calls notifyDestroyed.
   */
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    saveState();
  }

  /**
   * Overwrites the first record with the current state and then ends the MIDlet, so calling it
   * from the main menu also exits.
   */
  private void saveState() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("TruthTest", true);
      // Targets the id of the first record, the one loadState seeds on first start.
      int recordId = rs.enumerateRecords(null, null, false).nextRecordId();
      byte[] data = encodeState();
      rs.setRecord(recordId, data, 0, data.length);
    }
    catch(Exception e) {
    }
    finally { try { rs.closeRecordStore(); } catch(Exception e) {} }

    notifyDestroyed();
  }

  /**
   * The field order here must match decodeState exactly. History is written as a count followed by
   * the values, with a count of 0 for no history.
   */
  private byte[] encodeState() throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(byteOut);
    dataOut.writeUTF(firstName);
    dataOut.writeUTF(secondName);
    dataOut.writeUTF(questionText);
    dataOut.writeUTF(answerText);
    dataOut.writeUTF(verdictText);
    dataOut.writeInt(resultLevel);
    dataOut.writeByte(genders[0]);
    dataOut.writeByte(genders[1]);
    dataOut.writeLong(birthTimeMillis);
    if(historyValues != null) {
      dataOut.writeInt(historyValues.length);
      for(int i=0; i < historyValues.length; i++)
        dataOut.writeInt(historyValues[i]);
    }
    else
      dataOut.writeInt(0);
    dataOut.writeInt(extraCount);

    dataOut.writeByte(languageIndex);

    byte[] data = byteOut.toByteArray();
    dataOut.close();
    return data;
  }

  /**
   * Reads the fields in encodeState's order. The names are cut to 15 characters, the same maximum
   * the name form's text fields use.
   */
  private void decodeState(byte[] data) throws IOException {
    DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
    firstName = dataIn.readUTF();
    secondName = dataIn.readUTF();
    // Limit name length to fit the text field size
    if(firstName.length() > 15)
      firstName = firstName.substring(0, 15);
    if(secondName.length() > 15)
      secondName = secondName.substring(0, 15);

    questionText = dataIn.readUTF();
    answerText = dataIn.readUTF();
    verdictText = dataIn.readUTF();
    resultLevel = dataIn.readInt();
    genders[0] = dataIn.readByte();
    genders[1] = dataIn.readByte();
    birthTimeMillis = dataIn.readLong();
    // A count of 0 leaves historyValues untouched, so on a fresh start it stays null and the sub
    // menu hides its history entry.
    int valuesLength = dataIn.readInt();
    if(valuesLength > 0) {
      historyValues = new int[valuesLength];
      for(int i=0; i < valuesLength; i++)
        historyValues[i] = dataIn.readInt();
    }
    extraCount = dataIn.readInt();
    languageIndex = dataIn.readByte();
    // Reaching this line means a stored record was read in full, so the first-run language menu is
    // skipped.
    firstRun = false;
    dataIn.close();
  }


  //========== Use state to determine what to do after user input ==========

  private void showScreen(Displayable scr, byte state, byte stateArg) {
    // The replaced values are saved before the new state is written.
    previousState = this.state;
    previousStateArg = this.stateArg;
    this.state = state;
    this.stateArg = stateArg;
    // display is fetched lazily, and this is also what startApp checks to tell a first start from
    // a resume.
    if(display == null)
      display = Display.getDisplay(this);
    display.setCurrent(scr);
  }

  /**
   * Maps a state code to the method that builds its screen. Welcome (20) and progress (31) are not
   * handled here and unknown codes do nothing. Code 23 always rebuilds the notice, even when
   * credits used it.
   */
  private void navigate(byte state, byte stateArg) {
    switch(state) {
    case 0:
      showMainMenu();
      break;
    case 1:
      showSubMenu();
      break;
    case 2:
    case 36:
      showLanguageChoice(state);
      break;
    case 21:
      showNameForm();
      break;
    case 34:
      showDateForm();
      break;
    case 22:
      showResultWhenReady();
      break;
    case 23:
      showNotice();
      break;
    case 24:
      showVerdict();
      break;
    case 30:
      showHistory();
      break;
    case 33:
      showAnswer();
      break;
    case 32:
      showAbout();
      break;
    default:
      break;
    }
  }

  private void showWelcome() {
    SplashScreen scr = new SplashScreen(Texts.get(2), ImageLoader.startStyle);
    scr.setCommandListener(this);
    scr.addCommand(backCommand);

    showScreen(scr, (byte)20, (byte)0);
  }

  private void showMainMenu() {
    Commands scr = new Commands(Texts.get(1), Choice.IMPLICIT, ImageLoader.cancelButtonStyle);
    scr.setCommandListener(this);
    scr.setSelectCommand(selectCommand);
    scr.addEntry(Texts.get(27), null, ImageLoader.menuStyle);
    scr.addEntry(Texts.get(35), null, ImageLoader.menuStyle);
    scr.addEntry(Texts.get(29), null, ImageLoader.menuStyle);
    // setSelected runs after the screen is shown. The bound of 3 matches the three entries added.
    showScreen(scr, (byte)0, (byte)0);
    // Select the first or last selected entry
    if(selections[0] < 3)
      scr.setSelected(selections[0], true);
  }

  private void showSubMenu() {
    Commands scr = new Commands(Texts.get(35), Choice.IMPLICIT, ImageLoader.cancelButtonStyle);
    scr.setCommandListener(this);
    scr.setSelectCommand(selectCommand);
    scr.addCommand(backCommand);
    // The history entry exists only once results have been computed or loaded. Without it the
    // entries below shift up by one, and commandAction compensates.
    if(historyValues != null)
      scr.addEntry(Texts.get(23), null, ImageLoader.menuStyle);
    scr.addEntry(Texts.get(19), null, ImageLoader.menuStyle);
    scr.addEntry(Texts.get(38), null, ImageLoader.menuStyle);
    scr.addEntry(Texts.get(15), null, ImageLoader.menuStyle);
    showScreen(scr, (byte)1, (byte)0);
    // Select the first or last selected entry
    if(selections[1] < 4)
      scr.setSelected(selections[1], true);
  }

  private void showLanguageChoice(byte state) {
    Commands scr = new Commands(Texts.get(15), Choice.IMPLICIT, ImageLoader.cancelButtonStyle);
    scr.setCommandListener(this);
    scr.setSelectCommand(selectCommand);

    for(int i=0; i < languageNames.length; i++)
      scr.addEntry(languageNames[i], null, ImageLoader.menuStyle);

    showScreen(scr, state, (byte)0);

    // Only the sub-menu variant (2) gets a back command and a preselected entry. The first-run
    // variant (36) offers no way out but a choice.
    if(state == 2) {
      scr.addCommand(backCommand);
      if(selections[state] < languageNames.length)
        scr.setSelected(selections[state], true);
    }
  }

  private void showNameForm() {
    final int mode = TextField.INITIAL_CAPS_WORD;

    Menu scr = new Menu(Texts.get(7), ImageLoader.cancelStyle);
    scr.setCommandListener(this);
    scr.setListener(this);
    scr.addCommand(confirmCommand);
    // An empty first name offers back, otherwise delete. hasNameText records which one, so that
    // onChange can swap them.
    if(firstName.equals("")) {
      scr.addCommand(backCommand);
      hasNameText = false;
    }
    else {
      scr.addCommand(deleteCommand);
      hasNameText = true;
    }

    scr.addText(Texts.get(41), ImageLoader.pressedStyle);
    scr.addText("  ", ImageLoader.genderLabelStyle);
    // The maximum of 15 characters matches the truncation in decodeState.
    scr.addItem(new TextInputField(null, firstName, 15, mode, ImageLoader.valueStyle));
    scr.addItem(new ValueField(null, genders[0]), ImageLoader.genderLabelStyle);

    scr.addText(Texts.get(4), ImageLoader.pressedStyle);
    scr.addText("  ", ImageLoader.genderLabelStyle);
    scr.addItem(new TextInputField(null, secondName, 15, mode, ImageLoader.valueStyle));
    scr.addItem(new ValueField(null, genders[1]), ImageLoader.genderLabelStyle);

    showScreen(scr, (byte)21, (byte)0);
  }

  private void showDateForm() {
    Menu scr = new Menu(Texts.get(30), ImageLoader.blankStyle);
    scr.setCommandListener(this);
    scr.setListener(this);
    scr.addCommand(confirmCommand);
    scr.addCommand(backCommand);

    scr.addText(Texts.get(25), ImageLoader.hintStyle);
    DatePicker df = new DatePicker(null, 1, ImageLoader.linkStyle);

    // A negative birth time is clamped to 0, the epoch.
    df.setDate(new Date(Math.max(0, birthTimeMillis)));
    scr.addItem(df);
    showScreen(scr, (byte)34, (byte)0);
  }

  private void showAnswer() {
    Command[] buttons = {closeCommand};
    showTextScreen(Texts.get(6), answerText, buttons, (byte)33);
  }

  private void showVerdict() {
    Command[] buttons = {closeCommand, confirmCommand};
    showTextScreen(Texts.get(6), verdictText, buttons, (byte)24);
  }

  private void showAbout() {
    showTextScreen(
        Texts.get(37),
        Texts.get(28),
        new Command[]{confirmCommand, backCommand},
        (byte)32);
  }

  private void showNotice() {
    showTextScreen(
        Texts.get(19),
        Texts.get(26),
        new Command[]{backCommand},
        (byte)23);
  }

  /**
   * Reuses state 23, so back from the credits returns to the sub menu just as it does from the
   * notice.
   */
  private void showCredits() {
    showTextScreen(
        Texts.get(38),
        "Sample Software Ltd.",
        new Command[]{backCommand},
        (byte)23);
  }

  private void showTextScreen(String title, String message, Command[] buttons, byte state) {
    ScrollingText text = new ScrollingText(message, ImageLoader.headerStyle);
    SliderItem scr = new SliderItem(title, text, ImageLoader.okStyle);
    scr.setCommandListener(this);
    for(byte i=0; i < buttons.length; i++)
      scr.addCommand(buttons[i]);
    showScreen(scr, state, (byte)0);
  }

  /**
   * Blocks the calling thread, polling every 100 ms, until the worker from startCalculation sets
   * workDone.
   */
  private void showResultWhenReady() {
    while(!workDone)
      try {
        Thread.sleep(100);
      } catch(InterruptedException e) {}

    PagedMenuScreen scr = new PagedMenuScreen(Texts.get(31),
        confirmCommand, backCommand, engine, ImageLoader.iconStyle);
    scr.setCommandListener(this);
    showScreen(scr, (byte)22, (byte)0);
  }

  private void showHistory() {
    AnimatedBarChart scr = new AnimatedBarChart(Texts.get(6), historyValues, ImageLoader.flameStyle);
    scr.addCommand(confirmCommand);
    scr.setCommandListener(this);
    showScreen(scr, (byte)30, (byte)0);
  }


  //========== Start and run calculation ==========

  private void showProgress(byte nextState) {
    // Show progress dialog
    Menu scr = new Menu(Texts.get(46), ImageLoader.okButtonStyle);
    // The bar reports through onChange. When it finishes, state 31 navigates to nextState, which
    // showScreen stores as stateArg.
    scr.addItem(new ProgressBar(null));
    scr.addText(Texts.get(22), ImageLoader.menuStyleAlt);
    scr.setListener(this);
    showScreen(scr, (byte)31, nextState);
  }

  /**
   * The progress screen is shown first. workDone is cleared before the thread starts so that a
   * waiter cannot see a true value left from an earlier run.
   */
  private void startCalculation(byte nextState) {
    showProgress(nextState);

    workDone = false;
    calculating = true;
    new Thread(this).start();
  }

  public void run() {
    try {
      if(calculating) {
        long ageMillis = System.currentTimeMillis() - birthTimeMillis;
        // Divides by 86,400,000 ms per day, so age is in days: a birth time 10 days back gives 10.
        int age = (int)(ageMillis / (1000 * 60 * 60 * 24));
        engine.start(firstName, secondName, age, genders);
      }
      else
        engine.advanceOrFinish();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // This is set outside the try so that waiters are released even when the engine throws.
    workDone = true;
  }


  //========== Handle user input ==========

  public void commandAction(Command cmd, Displayable scr) {
    // choiceIndex stays 0 for screens that are not Commands lists.
    int choiceIndex = 0;

    if(scr instanceof Commands) {
      choiceIndex = ((Commands)scr).getSelectedIndex();
      // Only states 0 and 1 record their choice here. The first-run language handler writes
      // selections[2] itself.
      if(state < selections.length && state != 2)
        selections[state] = (byte) choiceIndex;
    }

    switch(state) {
    case 20: // Welcome screen
      if(cmd == backCommand) showMainMenu();
      break;
    case 0: // Main menu
      switch(choiceIndex) {
      case 0:
        showNameForm(); break;
      case 1:
        showSubMenu(); break;
      case 2:
        // saveState also ends the MIDlet, so this entry exits the app.
        saveState(); break;
      }
      break;

    case 21: // Name form
      if(cmd == confirmCommand) {
        // The indices follow the add order in showNameForm: each name has a label and a spacer
        // before its text field, and its ValueField after it.
        String name1 = ((TextInputField)((Menu)scr).getItem(2)).getText().trim();
        String name2 = ((TextInputField)((Menu)scr).getItem(6)).getText().trim();
        // If either trimmed name is empty, nothing happens and the form stays open.
        if(!"".equals(name1) && !"".equals(name2)) {
          firstName = name1;
          secondName = name2;
          genders[0] = ((ValueField)((Menu)scr).getItem(3)).getValue();
          genders[1] = ((ValueField)((Menu)scr).getItem(7)).getValue();
          showDateForm();
        }
      }
      else if(cmd == backCommand) {
        showMainMenu();
      }
      else if(cmd == deleteCommand && ((Menu)scr).getFocusedItem() instanceof TextInputField) {
        TextInputField field = (TextInputField) ((Menu)scr).getFocusedItem();
        // Deletes the character before the caret, so at position 0 there is nothing to delete.
        if(field.getCaretPosition() > 0) {
          field.deleteChars(field.getCaretPosition() - 1, 1);
          field.invalidate();
        }
      }
      break;

    case 1: // Sub menu
      if(cmd == backCommand) {
        showMainMenu(); break;
      }
      else if(cmd == selectCommand) {
        // No history ?
        if(historyValues == null)
          choiceIndex++;
        // Without history the list lacks its first entry. Shifting by one maps a select on the
        // first shown entry, the notice, to case 1.
        switch(choiceIndex) {
        case 0: showHistory(); break;
        case 1: showNotice(); break;
        case 2: showCredits(); break;
        case 3: navigate((byte)2, (byte)0); break;
        }
      }
      break;

    case 30: // History view
      if(cmd == confirmCommand)
        showVerdict();
      break;

    case 24: // Verdict text
      if(cmd == confirmCommand) showAnswer();
      else if(cmd == closeCommand) showMainMenu();
      break;

    case 33: // Answer text
      if(cmd == closeCommand) showMainMenu();
      break;

    case 2: // Language choice from the sub menu
      if(cmd == backCommand) {
        showSubMenu();
      }
      else if(cmd == selectCommand) {
        languageIndex = (byte) choiceIndex;
        // setLanguage recreates every command and the texts, so the sub menu is rebuilt to show
        // the new labels.
        setLanguage(languageCodes[languageIndex]);
        showSubMenu();
      }
      break;

    case 36: // Language choice on first run
      if(cmd == selectCommand) {
        languageIndex = (byte) choiceIndex;
        selections[2] = languageIndex;
        setLanguage(languageCodes[languageIndex]);
        showWelcome();
      }
      break;

    case 34: // Date form
      if(cmd == confirmCommand) {
        DatePicker df = (DatePicker)((Menu)scr).getItem(1);
        // The birth time is taken from the picker only on confirm. Back leaves the stored value
        // unchanged.
        birthTimeMillis = df.getDate().getTime();
        showAbout();
      }
      else if(cmd == backCommand) {
        showNameForm();
      }
      break;

    case 32: // About dialog
      // Runs the engine with the stored names, genders and age in days. The progress screen then
      // leads to state 22.
      if(cmd == confirmCommand) startCalculation((byte)22);
      else if (cmd == backCommand) showDateForm();
      break;

    case 23: // Notice screen
      if(cmd == backCommand) showSubMenu();
      break;

    case 22: // Result screen
      if(cmd == confirmCommand) {
        // Let the engine finish and collect its results
        calculating = false;
        workDone = false;
        new Thread(this).start();
        while(!workDone)
          try {
            Thread.sleep(100);
          } catch(InterruptedException e) {}
        verdictText = engine.getSecondaryResult();
        answerText = engine.getPrimaryResult();
        historyValues = engine.getScorePercents();
        resultLevel = engine.getResultLevel();
        showProgress((byte)30);
      }
      break;

    default:
      break;
    }
  }

  public void onChange(final Item item) {
    if(state == 21) {

      // In state 21 the current screen is the name form.
      Menu form = (Menu) display.getCurrent();

      // Switch delete command on and off
      TextInputField field = (TextInputField) item;
      // Both commands are removed before one is re-added, so the form holds exactly one of them. A
      // null item counts as empty text.
      if(hasNameText && (field == null || field.getText().equals(""))) {
        hasNameText = false;
        form.removeCommand(deleteCommand);
        form.removeCommand(backCommand);
        form.addCommand(backCommand);
      }
      else if(!hasNameText && field != null && !field.getText().equals("")) {
        hasNameText = true;
        form.removeCommand(deleteCommand);
        form.removeCommand(backCommand);
        form.addCommand(deleteCommand);
      }
    }

    else if(state == 31) {
      ProgressBar progressBar = (ProgressBar) item;
      if(progressBar.isFinished())
        navigate(stateArg, (byte)0);
    }

  }

  //========== Load resources ==========

  private void setLanguage(String lang) {
    // For example, "de" loads /de.loc. A load failure is ignored.
    String path = "/"+lang+".loc";
    try { Texts.load(path); } catch(IOException e) { }

    // Cached images are per language, so the cache is replaced.
    imageCache = new Hashtable();

    // The engine and every command are recreated so that their labels come from the newly loaded
    // texts.
    engine = new QuestionBank(lang);
    backCommand = new Command(Texts.get(40), Command.OK, 10);
    okCommand = new Command(Texts.get(40), Command.BACK, 10);
    exitCommand = new Command(Texts.get(10), Command.OK, 10);
    confirmCommand = new Command(Texts.get(10), Command.BACK, 10);
    selectCommand = new Command(Texts.get(34), Command.BACK, 10);
    deleteCommand = new Command(Texts.get(45), Command.OK, 10);
    helpCommand = new Command(Texts.get(3), Command.BACK, 10);
    settingsCommand = new Command(Texts.get(20), Command.BACK, 10);
    ackCommand = new Command(Texts.get(13), Command.OK, 10);
    closeCommand = new Command(Texts.get(11), Command.OK, 10);
  }

  public static Image loadLocalizedImage(String path) throws IOException {
    String originalPath = path;
    // For example, with German selected /x_lang.png becomes /x_de.png, keeping the underscore
    // before the code.
    if(path.endsWith("_lang.png"))
      path = path.substring(0, path.length() - 8) + languageCodes[languageIndex] + ".png";

    // The cache key is the rewritten, language-specific path.
    Image img = (Image) imageCache.get(path);
    if(img == null) {
      try {
        // This fails over to the original _lang file only when the name was rewritten, since only
        // then does path differ from originalPath.
        img = Image.createImage(path);
      }
      catch(IOException e) {
        // Use default language image
        if(path != originalPath)
          img = Image.createImage(originalPath);
      }
      // Images whose name starts with '_' are not cached
      if(path.length() > 1 && path.charAt(1) != '_')
        imageCache.put(path, img);
    }
    return img;
  }

}
