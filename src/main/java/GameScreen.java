/*
 * Runs the game's screen state machine on one thread and ends the midlet once CMIDlet.state
 * becomes 2. On each pass the run loop advances the timers, applies pending input, calls
 * updateState and, when a state switch completes, loads that state's slots and runs enterState.
 * Each screen has an enter method that sets up slot groups, soft keys and music, and a handle
 * method that reacts to the StatusLog events of each pass. Progress and settings move between
 * GameEngine, GameRecordStore and the shared GameState fields. Dialogs are packed into two
 * dialogStack slots, and pushScreen and popScreen freeze and restore the screen beneath pauses,
 * popups and dialogs.
 */
import javax.microedition.lcdui.Image;

public final class GameScreen extends ScreenBase implements Runnable {

 /**
  * Set to CMIDlet.canvas in the constructor; the run loop repaints through it and every handler
  * sets its soft keys on it.
  */
 public static Display display = null;

 /**
  * Created by the first getInstance call and returned by every later call.
  */
 private static GameScreen instance = null;

 /**
  * Id of the repeating 100 ms event 72 timer that initGame starts; it stays -1 until then, and
  * updateProgress stops the timer once loading ends.
  */
 private int loadingTimer = -1;

 /**
  * Set by each event 72 and cleared when updateProgress moves the bar, so the bar advances at most
  * one frame per timer tick.
  */
 private boolean progressDirty;

 public int stateCounter;

 public static Image screenshot = null;

 /**
  * Group masks saved by pushScreen, one entry per open push and indexed by saveDepth; the array is
  * created on the first push.
  */
 private static int[] savedGroupMasks;

 /**
  * Timer masks saved next to savedGroupMasks; popScreen restarts timers from the entry it pops.
  */
 private static int[] savedTimerMasks;

 /**
  * Number of pushes not yet popped; pushScreen writes both arrays at this index before raising it.
  */
 private static int saveDepth;

 // two slots of {text id, packed dialog settings}
 public int[][] dialogStack = new int[2][];

 /**
  * -1 means no dialog is open. 0 or 1 is the index of the open dialog in dialogStack.
  */
 public byte stackTop = -1;

 /**
  * Set to true by scrollMenu whenever the cursor wraps past either end of a menu.
  */
 public boolean wrapped;

 public static int[][] keyPairs = {{68, 59}, {69, 60}, {70, 61}};

 /**
  * Three link targets that updateLinks reads from application properties; an entry is null when
  * its property is absent, and the link screens skip null entries.
  */
 public static final String[] appProperties = {"", "", ""};

 /**
  * Holds a full-screen paint only while createGrayBackground copies one strip out of it; the
  * method sets it back to null before building the gray image.
  */
 public static Image grayBuffer = null;

 /**
  * Builds the screen on the first call, which also requests state 2 through the constructor.
  */
 public final static GameScreen getInstance() {
  if (instance == null) {
   instance = new GameScreen();
  }
  return instance;
 }

 /**
  * SlotManager is given this screen and the asset tables are built before display is set and
  * Bootstrap.init runs; state 2 is requested last, after everything else is in place.
  */
 private GameScreen() {

  SlotManager.attach(this);
  Assets.init();
  Assets.initTables();
  display = CMIDlet.canvas;

  Bootstrap.init();

  changeState((short) 2, (short) 1);
 }

 /**
  * Runs one frame per pass until CMIDlet.state is 2, which handleDialogAction sets for text 2, and
  * then destroys the midlet.
  */
 public final void run() {
  while (CMIDlet.state != 2) {
   try {

    // Gives other threads a turn before each frame starts.
    Thread.yield();

    // frameTime is stamped before the pause check, so it keeps advancing while the game is paused.
    Display.frameTime = System.currentTimeMillis();

    // While paused, the rest of the pass, sleepFrame included, is skipped, so the loop only yields
    // and stamps the time.
    if (Display.paused)

     continue;

    // Timers are advanced first, so any event they raise is visible to the checks later in the
    // same pass.
    Timers.update();

    // Event 95 forces a sync, full render and flush outside the state path; the canvas is synced
    // again afterwards.
    if (StatusLog.check(95)) {

     CMIDlet.canvas.syncFrame();
     CMIDlet.canvas.render(null);
     CMIDlet.canvas.flushGraphics();

     CMIDlet.canvas.syncFrame();
    }

    // State work runs only when StatusLog reports activity or a state change is outstanding;
    // otherwise the pass goes straight to the memory check and the sleep.
    if (StatusLog.isActive() || stateChanged) {
     // Pending input is applied to the canvas once and then cleared, so it is not applied again on
     // a later pass.
     if (StatusLog.hasPending()) {
      CMIDlet.canvas.applyInput();
      StatusLog.clearPending();
     }

     // Queued SlotManager work is processed before updateState runs.
     if (SlotManager.pendingCount != 0)
      SlotManager.processPending();

     updateState();

     // Event 42 marks a state switch: the transition is drawn or the screen repainted,
     // pendingState moves into nextState and, when an entry is pending, the new state's resources
     // load and enterState runs.
     if (StatusLog.check(42)) {

      if (transitioning)
       drawTransition();
      else if (Display.repaintNeeded) {
       display.render(null);
       display.flushGraphics();
      }

      // A pendingState of 4 is left alone; any other value becomes nextState, with the old
      // nextState kept as previousState and stateChanged set.
      if (pendingState != 4) {
       previousState = nextState;
       nextState = pendingState;
       stateChanged = true;
      }
      // State 3 is never stored in lastState, so enter methods that test lastState see the state
      // from before it.
      if (currentState != 3)
       lastState = currentState;
      currentState = nextState;

      Thread.yield();

      // popupId is kept only while the new state is 9; entering any other state forgets the popup
      // choice.
      if (currentState != 9)
       GameState.popupId = -1;

      // The state's slots are loaded and shown before enterState runs, so enter methods work on
      // groups that are already present.
      if (enterPending) {
       loadStateResources();
       enterState();
      }

      // Clearing event 42 ends the switch, after which isPauseAllowed and canOpenMenu stop looking
      // at nextState.
      StatusLog.clear(42);
     }
     // Events are cleared once per processed pass, after the handler has seen them, so each
     // handler sees only events raised since the last processed pass.
     StatusLog.clearEvents();

     Display.inputPending = false;

     // A menu or pause request is dropped while state 9 or 36 is current or a popup is open;
     // otherwise it is acted on before the repaint.
     if (GameState.menuRequested) {
      if (currentState == 9 || currentState == 36 || GameState.popupId != -1) {

       GameState.menuRequested = false;
      }

      else {
       GameState.menuRequested = false;
       handleInterrupt();
      }
     }

     else if (GameState.pauseRequested) {
      if (currentState == 9 || currentState == 36 || GameState.popupId != -1) {

       GameState.pauseRequested = false;
      }

      else {
       GameState.pauseRequested = false;
       requestPause();
      }
     }

     // Repaints after the handler, so this pass's changes are drawn before the sleep.
     if (Display.repaintNeeded) {
      display.render(null);
      display.flushGraphics();
     }

     // Flags that are still set here, including ones that requestMenu or requestPause set again
     // because state 3 or event 42 blocked them, are retried without the state 9 and 36 test; a
     // request that is still blocked sets its flag again for the next pass.
     if (GameState.menuRequested) {
      GameState.menuRequested = false;
      handleInterrupt();
     }

     else if (GameState.pauseRequested) {
      GameState.pauseRequested = false;
      requestPause();
     }
    }

    // When free memory falls below 50,000 bytes, the collector runs and the thread pauses 30 ms
    // before the frame sleep.
    if (Runtime.getRuntime().freeMemory() < 50000L) {
     System.gc();
     try {
      Thread.sleep(30L);
     } catch (InterruptedException e) {
      e.printStackTrace();
     }
    }

    // Paces the loop with a 20 ms argument; a paused pass never reaches this call.
    Display.sleepFrame(20L);
   } catch (Throwable t) {
    // Any Throwable from a pass is absorbed: memory is collected, the screen is repainted and the
    // loop continues with the next pass.
    System.gc();
    display.render(null);
    display.flushGraphics();
   }
  }
  // Reached only once CMIDlet.state is 2; destroyApp is called with false.
  CMIDlet.midlet.destroyApp(false);
 }

 /**
  * Reads the new state's tables: when bit 8 of table 2's first value is clear the timers are
  * reset, and when bit 4 is clear the layers, layout and keys are reset. Table 0 lists the slots
  * to show. Example: flags 12 keeps everything, and flags 0 resets both.
  */
 private final void loadStateResources() {

  short flags[] = Assets.getStateData(currentState, 2);
  if ((flags[0] & 8) == 0)
   Timers.reset();
  if ((flags[0] & 4) == 0) {
   Display.clearLayers();
   Display.resetLayout();
   StatusLog.clearKeys();
  }
  short slots[] = Assets.getStateData(currentState, 0);
  for (int i = 0; i < slots.length; i++)
   SlotManager.show((byte) slots[i]);
 }

 /**
  * Marks loading as busy, queues and starts the assets for previousState, then calls acquire(2),
  * which waitForLoad pairs with release(2).
  */
 public final void enterLoading() {

  GameState.loading = true;

  Assets.loadForState(previousState);

  Assets.startLoading();

  Assets.acquire(2);
 }

 /**
  * Polled on each pass and does nothing until Assets.isLoading turns false; it then completes the
  * load, collects memory with a 30 ms pause, clears the loading flag and calls release(2).
  */
 public final void waitForLoad() {

  if (!Assets.isLoading()) {
   completeLoad();

   System.gc();
   try {
    Thread.sleep(30L);
   } catch (InterruptedException e) {
    e.printStackTrace();
   }

   GameState.loading = false;

   Assets.release(2);
  }
 }

 /**
  * Loads group 0, queues the assets for previousState and starts loading them, preloads group 3
  * between acquire(3) and release(3), then loads group 1. It then opens the record store, reads
  * the links, loads four text entries and shows the loading group 3. It returns holding
  * acquire(2).
  */
 public final void initGame() {

  Display.caret.setEnabled(false);

  Assets.acquire(0);

  Assets.loadGroup((byte) 0);

  Assets.release(0);

  Assets.loadForState(previousState);

  Assets.startLoading();

  Assets.acquire(3);

  Assets.preload((byte) 3, -1);

  Assets.release(3);

  Assets.acquire(2);

  Assets.release(2);

  Assets.loadGroup((byte) 1);

  Assets.release(1);

  GameRecordStore.openStore();
  updateLinks();

  Assets.loadEntry(6, 0, false);

  Assets.loadEntry(7, 0, false);

  Assets.loadEntry(8, 0, false);

  Assets.loadEntry(1, 0, false);

  SlotManager.showFrame((byte) 0, 0);

  SlotManager.showGroup((byte) 3, 0, false, true);
  // A repeating timer that raises event 72 every 100 ms; updateProgress uses these ticks to move
  // the bar.
  loadingTimer = Timers.create(100, 72, true);

  Timers.start(loadingTimer);

  Assets.acquire(2);
 }

 /**
  * Drives the loading bar in group 3 from the share of assets loaded, and finishes loading once
  * Assets reports it is idle.
  */
 public final void updateProgress() {

  if (StatusLog.check(72))
   progressDirty = true;
  short frame = SlotManager.getFrame(3);
  // Nothing happens until group 3 reaches frame 6; the bar's frames run from 6 upward.
  if (frame >= 6) {
   // progressSteps is worked out once, on first use, as group 3's frame count minus 7.
   if (GameState.progressSteps < 0)
    GameState.progressSteps = Assets.count(3) - 7;
   // Example: 30 of 120 assets loaded gives 25 percent; with 10 steps, position is 25 * 10 / 100 =
   // 2, so the target frame is 8.
   int percentage = Assets.loadedCount * 100 / Assets.totalCount;
   int position = percentage * GameState.progressSteps / 100;
   if (position + 6 != frame) {
    // If the bar is behind but no tick arrived, the pass yields and returns early, skipping the
    // label and the completion check.
    if (!progressDirty) {
     Thread.yield();
     return;
    }
    progressDirty = false;
    SlotManager.setFrame(3, position + 6);
   }

   ((Label) Display.getElement(3, 0)).setText(Decoder.concat(Assets.getTextBytes(21),
     Decoder.encode("... " + percentage + "%")));
   // Reached only when the bar is at, or has just moved to, its target frame; once loading stops,
   // the timer is stopped and the load finished.
   if (!Assets.isLoading()) {

    Timers.stop(loadingTimer);

    Assets.finishLoading();
    completeLoad();
   }
  }
 }

 public final void enterVolumePrompt() {

  Display.caret.setEnabled(true);

  SlotManager.showFrame((byte) 0, 0);

  SlotManager.showGroup((byte) 4, 0, false, true);
 }

 /**
  * Event 63 commits the chosen volume to both SoundManager and the record store and moves to state
  * 5; on any other pass scrollVolumePrompt steps the volume.
  */
 public final void handleVolumePrompt() {

  if (StatusLog.check(63)) {

   SoundManager.setVolume(SoundManager.volume);
   GameRecordStore.setVolume(SoundManager.volume);

   changeState((short) 5, (short) 3);
  }

  else
   scrollVolumePrompt();
 }

 /**
  * GameState.mode comes from GameEngine.modeIndex, and the main menu later uses it to pick groups
  * 9 + mode and 12 + mode.
  */
 public final void enterTitle() {

  Display.caret.setEnabled(false);

  SoundManager.play(5, 0);

  SlotManager.showFrame((byte) 0, 1);

  SlotManager.showGroup((byte) 8, 0, false, false);

  GameState.mode = GameEngine.modeIndex();
 }

 public final void handleTitle() {

  // Event 44 moves on only when none of events 12 to 15 is set in the same pass; the title music
  // stops before state 6 is requested.
  if (StatusLog.check(44) && !StatusLog.check(14)
    && !StatusLog.check(15)
    && !StatusLog.check(12)
    && !StatusLog.check(13)) {
   SoundManager.stop();
   changeState((short) 6, (short) 3);
  }
 }

 public final void enterMainMenu() {

  // The cursor is restored from menuPositions, and the saved rows of menus 3 and 5, which
  // enterGameMenu and enterOptions use, are reset so those menus open at their first row.
  GameState.menuId = GameState.mode;
  GameState.menuIndex = GameState.menuPositions[GameState.menuId];
  GameState.menuPositions[3] = 0;
  GameState.menuPositions[5] = 0;

  SlotManager.showFrame((byte) 0, 2);

  Display.caret.setEnabled(true);
  // Coming from state 5 plays group 9 + mode. Coming from 7 or 12, group 15 or 16 runs backwards
  // from its last frame. Otherwise the row's layer and the menu group are shown at the cursor and
  // the soft keys are set here.
  if (lastState == 5)
   SlotManager.showGroup((byte) (9 + GameState.mode), 0, false, true);
  else {
   SlotManager.showLayer(GameData.menuGroups[GameState.menuId][GameState.menuIndex],
     GameState.titleFrame, 0, false);
   if (lastState == 7)
    SlotManager.showGroup((byte) 15, Assets.count(15) - 1, true,
      true);
   else if (lastState == 12)
    SlotManager.showGroup((byte) 16, Assets.count(16) - 1, true,
      true);
   else {
    SlotManager.showGroup((byte) (12 + GameState.mode), GameState.menuIndex, false,
      true);
    display.setSoftKeys(24,
      (byte) 63, -1, (byte) -1);
   }
  }
  SoundManager.play(0, -1);
 }

 public final void handleMainMenu() {

  // Event 63 stores the cursor and acts on the menu's action table entry for the current row;
  // actions outside 4 to 9 do nothing.
  if (StatusLog.check(63)) {
   GameState.menuPositions[GameState.menuId] = GameState.menuIndex;
   switch (GameData.menuActions[GameState.menuId][GameState.menuIndex]) {
    case 4:
     // titleFrame keeps group 27's current frame, so the next menu can show layer 27 at the same
     // frame.
     GameState.titleFrame = SlotManager.getFrame(27);
     // While newDay is set, state 14 comes first; otherwise the game goes straight to state 7.
     if (GameRecordStore.newDay)
      changeState((short) 14, (short) 3);
     else
      changeState((short) 7, (short) 3);
     break;
    case 5:
     changeState((short) 12, (short) 3);
     break;
    case 6:
     changeState((short) 8, (short) 3);
     break;
    case 7:
     changeState((short) 10, (short) 3);
     break;
    case 8:
     changeState((short) 11, (short) 3);
     break;
    case 9:
     showDialog((byte) 9, 2, true, 4);
     break;
   }
  } else
   scrollMenu((byte) (12 + GameState.mode));
 }

 public final void enterDailyTip() {

  // A new day unlocks its tip, unless this is the first launch.
  if (!GameRecordStore.firstLaunch)
   GameRecordStore.advanceDay();

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showGroup((byte) 1, 0, false, true);

  // On first launch only event 64 is offered; on later days both 63 and 64 are.
  if (GameRecordStore.firstLaunch)
   display.setSoftKeys(-1, (byte) -1, 38,
     (byte) 64);
  else
   display.setSoftKeys(22, (byte) 63, 51,
     (byte) 64);

  // Tells the SMS result dialogs, events 70 and 71, to return to state 7.
  GameState.smsReturnState = 7;
 }

 public final void handleDailyTip() {

  // On first launch event 64 clears firstLaunch and saves it before state 7, so this happens only
  // once; later, 64 opens state 16 with fromDailyTip set, and event 63 goes to state 7.
  if (StatusLog.check(64)) {

   if (GameRecordStore.firstLaunch) {
    GameRecordStore.firstLaunch = false;
    GameRecordStore.saveRecords();

    changeState((short) 7, (short) 3);
   } else {

    GameState.fromDailyTip = true;
    changeState((short) 16, (short) 4);
   }
  }

  else if (StatusLog.check(63))
   changeState((short) 7, (short) 3);
 }

 public final void enterTipSms() {

  SoundManager.stop();

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showGroup((byte) 2, 1, false, true);

  display.setSoftKeys(-1, (byte) -1, 23,
    (byte) 64);
 }

 public final void handleTipSms() {

  // The confirm key is added while the caret position is -1 and the field holds characters, and
  // removed while the position is not -1 and the field is empty; other combinations keep the
  // current keys.
  if (Display.caret.position == -1
    && GameState.textField.getChars().length > 0) {

   display.setSoftKeys(31, (byte) 63, 23,
     (byte) 64);
  }

  if (Display.caret.position != -1
    && GameState.textField.getChars().length == 0) {

   display.setSoftKeys(-1, (byte) -1, 23,
     (byte) 64);
  }

  if (StatusLog.check(63)) {

   // Event 63 opens the type 0 dialog with text 47, which returns to this state.
   showDialog((byte) 0, 47);
  }

  else if (StatusLog.check(64)) {

   // Event 64 restarts the menu music, hides group 2, restores the soft keys and returns to state
   // 14 when reached from the daily tip, otherwise to 19.
   SoundManager.play(0, -1);

   SlotManager.hide(2);

   display.setSoftKeys(22, (byte) 63, 51,
     (byte) 64);

   returnTo(GameState.fromDailyTip ? (short) 14 : (short) 19);
  }
 }

 public final void enterGameMenu() {

  // pendingDialog is cleared here; the walk screens test it on event 64 to choose between a dialog
  // and a plain return to state 7.
  GameState.pendingDialog = -1;

  GameState.menuId = 3;
  GameState.menuIndex = GameState.menuPositions[GameState.menuId];

  // The saved rows of menus 4 and 6 are reset, so those menus open at their first row.
  GameState.menuPositions[4] = 0;
  GameState.menuPositions[6] = 0;

  // Both flags start false on each visit; only handleDialogAction sets them to true.
  GameEngine.hardMode = false;
  GameEngine.fromWalk = false;

  // recordsComplete is true only when points and bonusPoints are both at least 0.
  GameState.recordsComplete = (GameRecordStore.points >= 0 && GameRecordStore.bonusPoints >= 0);

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showLayer((byte) 27, GameState.titleFrame, 0, false);
  // From state 17 or 25 the matching group runs backwards from its last frame, and from 6 group 15
  // plays its default. From any other state the menu is shown at the cursor with its soft keys.
  switch (lastState) {
   case 17:
    SlotManager.showGroup((byte) 22, Assets.count(22) - 1, true, true);
    break;
   case 6:
    SlotManager.showDefaultGroup((byte) 15, false, true);
    break;
   case 25:
    SlotManager.showGroup((byte) 25, Assets.count(25) - 1, true, true);
    break;
   default:
    SlotManager.showGroup((byte) 21, GameState.menuIndex, false, true);
    display.setSoftKeys(24, (byte) 63, 23,
      (byte) 64);
  }
  SoundManager.play(0, -1);
 }

 public final void handleGameMenu() {

  if (StatusLog.check(63)) {
   GameState.menuPositions[GameState.menuId] = GameState.menuIndex;
   // Each action first checks progress. When the needed walks are missing or a run is active, a
   // simple type 9 notice opens on layer 4; otherwise a dialog of type 4 to 7 that returns to
   // state 7 opens on layer 2, or a state is entered directly.
   switch (GameData.menuActions[GameState.menuId][GameState.menuIndex]) {
    case 15:
     // Fewer than two finished walks shows text 114 instead of the resume question.
     if (GameEngine.finishedWalks() < 2)
      showDialog((byte) 9, 114, true, 4);
     else

      showDialog((byte) 6, 95, (short) 7, false, true, 2);
     break;
    case 14:
     if (GameEngine.isLayoutActive())
      showDialog((byte) 8, 100, true, 4);
     else

      showDialog((byte) 5, 94, (short) 7, false, true, 2);
     break;
    case 13:
     if (GameEngine.isStageActive())
      showDialog((byte) 7, 100, true, 4);
     else

      showDialog((byte) 4, 64, (short) 7, false, true, 2);
     break;
    case 16:
     GameState.titleFrame = SlotManager.getFrame(27);
     if (GameRecordStore.showInfoIntro)

      showDialog((byte) 2, 66, (short) 7, false, true, 2);

     else
      changeState((short) 17, (short) 3);
     break;
    case 10:
     changeState((short) 25, (short) 3);
     break;
    case 20: {
     // The finished walk count picks the target: 0 shows text 111, 1 opens state 24, 2 opens 21
     // and 3 opens 28; any other count does nothing.
     switch (GameEngine.finishedWalks()) {
      case 0:
       showDialog((byte) 9, 111, true, 4);
       break;
      case 1:
       changeState((short) 24, (short) 3);
       break;
      case 2:
       changeState((short) 21, (short) 3);
       break;
      case 3:
       changeState((short) 28, (short) 3);
       break;
     }
     break;
    }
   }
  } else if (StatusLog.check(64)) {

   // Event 64 keeps group 27's frame for the main menu and returns to state 6.
   GameState.titleFrame = SlotManager.getFrame(27);

   changeState((short) 6, (short) 3);
  } else
   scrollMenu((byte) 21);
 }

 public final void enterOptions() {

  // Music is restarted only when coming back from state 27.
  if (lastState == 27)

   SoundManager.play(0, -1);

  GameState.menuId = 5;
  GameState.menuIndex = GameState.menuPositions[GameState.menuId];

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showLayer((byte) 28, 0, 0, false);

  SlotManager.showGroup((byte) 16, 0, false, true);
 }

 public final void handleOptions() {

  if (StatusLog.check(63)) {
   GameState.menuPositions[GameState.menuId] = GameState.menuIndex;

   switch (GameData.menuActions[GameState.menuId][GameState.menuIndex]) {
    case 12:
     showDialog((byte) 9, 98, true, 4);
     break;
    case 11:
     changeState((short) 27, (short) 3);
     break;
   }
  }

  else if (StatusLog.check(64))
   changeState((short) 6, (short) 3);
  else
   scrollMenu((byte) 24);
 }

 /**
  * Finds the first link that is present; when none is, the loop ends at appProperties.length. That
  * index becomes both group 20's starting frame and linkIndex.
  */
 public final void enterLinks() {

  SlotManager.showFrame((byte) 0, 2);

  int i;
  for (i = 0; i < appProperties.length && appProperties[i] == null; i++)
   ;

  SlotManager.showGroup((byte) 20, i, false, true);

  display.setSoftKeys(37, (byte) 63, 27,
    (byte) 64);

  GameState.linkIndex = i;

  SoundManager.play(0, -1);
 }

 public final void handleLinks() {

  // Event 64 unlocks group 20. Event 63 opens dialog 14 when links are supported and 15 otherwise.
  // Any other pass lets updateLinks reread the properties and move between links on events 14 and
  // 15.
  if (StatusLog.check(64))
   SlotManager.setLocked(SlotManager.indexOf(20), false);
  else if (StatusLog.check(63)) {

   if (GameState.linkSupported)

    showDialog((byte) 14, 55, true);

   else
    showDialog((byte) 15, 54, true);
  } else
   updateLinks();
 }

 public final void enterHelp() {

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showLayer((byte) 30, 0, 0, false);

  SlotManager.showGroup((byte) 17, 0, false, true);

  SoundManager.play(0, -1);
 }

 public final void handleHelp() {

  // Event 64 unlocks group 17 running in reverse; this handler requests no state change itself.
  if (StatusLog.check(64)) {

   SlotManager.setDirection(SlotManager.indexOf(17), true);

   SlotManager.setLocked(SlotManager.indexOf(17), false);
  }
 }

 public final void enterAbout() {

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showLayer((byte) 31, 0, 0, false);

  SlotManager.showGroup((byte) 19, 0, false, true);

  SoundManager.play(0, -1);
 }

 public final void handleAbout() {
  // Works like handleHelp, using group 19.
  if (StatusLog.check(64)) {

   SlotManager.setDirection(SlotManager.indexOf(19), true);

   SlotManager.setLocked(SlotManager.indexOf(19), false);
  }
 }

 public final void enterMiniGame() {

  // pendingDialog 92 is what handleMiniGame shows when the player leaves a running game.
  GameState.pendingDialog = 92;

  SlotManager.show((byte) 35);
  // With saveStatus 2, layer 34 is shown at frame 13. Otherwise the music stops, group 33 plays
  // its default and the round counters start at 0.
  if (GameEngine.saveStatus == 2)
   SlotManager.showLayer((byte) 34, 13, 0, true);

  else

  {

   SoundManager.stop();

   SlotManager.showDefaultGroup((byte) 33, false, true);

   GameEngine.percentTotal = 0;
   GameEngine.level = 0;
  }
 }

 public final void handleMiniGame() {

  // Event 64 from a walk asks with text 96. Outside a walk, a running game is saved and then
  // pendingDialog is shown, and with no game running the screen returns to state 7.
  if (StatusLog.check(64)) {

   if (GameEngine.fromWalk)
    showDialog((byte) 9, 96, true, 4);
   else

   if (GameEngine.inProgress) {
    saveProgress((short) 13);
    showDialog((byte) 9, GameState.pendingDialog, true, 4);
   }

   else

    changeState((short) 7, (short) 3);
  }

  else

  {
   // Without event 64, a running game is stepped by updateMiniGame; before play starts, event 63
   // unlocks group 33 while it is shown.
   if (GameEngine.inProgress)
    updateMiniGame();
   else

   if (SlotManager.isShown((byte) 33)) {

    if (StatusLog.check(63)) {
     SlotManager.setLocked(SlotManager
       .indexOf(33), false);
    }
   }
  }
 }

 public final void enterPause() {

  // The pause overlay freezes the screen beneath it over a gray background.
  pushScreen(true);

  SlotManager.showGroup((byte) 2, 2, false, false);

  // For a paused state 5 the caret is enabled here and disabled again in handlePause.
  if (GameState.pausedState == 5)
   Display.caret.setEnabled(true);

  // A looping track (loopMode -1) is stopped, but its id is kept along with loopMode -1 so
  // leavePause or leaveInGameMenu can start it again. A one-shot track is forgotten, leaving id -1
  // and loopMode 0.
  if (SoundManager.currentTrack != -1) {
   int keptTrack = -1;
   int keptLoops = 0;
   if (SoundManager.loopMode == -1) {
    keptTrack = SoundManager.currentTrack;
    keptLoops = -1;
   }
   SoundManager.stop();
   SoundManager.currentTrack = keptTrack;
   SoundManager.loopMode = keptLoops;
  }

  // Only event 63 is offered, and handlePause reacts to nothing else.
  display.setSoftKeys(39, (byte) 63, -1, (byte) -1);
 }

 public final void handlePause() {

  // Event 63 hides the pause group and returns to the paused state through returnTo.
  if (StatusLog.check(63)) {
   SlotManager.hide(2);
   returnTo(GameState.pausedState);

   if (GameState.pausedState == 5)
    Display.caret.setEnabled(false);
  }
 }

 public final void leavePause() {

  // Matches the pushScreen in enterPause. A kept looping track then resumes unless the paused
  // state was 3 or 15.
  popScreen(true);

  if (GameState.pausedState != 3 && GameState.pausedState != 15)
   if (SoundManager.currentTrack != -1 && SoundManager.loopMode == -1)
    SoundManager.play(SoundManager.currentTrack, SoundManager.loopMode);
 }

 public final void enterInGameMenu() {
  // Group 60 holds the popup list and is shown, made visible and locked. Group 1 plays its
  // default, and menuFocused starts the list phase of handleInGameMenu. Looping music is kept in
  // the same way as in enterPause.
  pushScreen(true);

  SlotManager.showDefaultGroup((byte) 60, false, true);
  SlotManager.setVisible(60, true);
  SlotManager.setLocked(SlotManager.indexOf(60), true);

  SlotManager.showDefaultGroup((byte) 1, false, true);

  GameState.menuFocused = true;

  if (SoundManager.currentTrack != -1) {
   int keptTrack = -1;
   int keptLoops = 0;
   if (SoundManager.loopMode == -1) {
    keptTrack = SoundManager.currentTrack;
    keptLoops = -1;
   }
   SoundManager.stop();
   SoundManager.currentTrack = keptTrack;
   SoundManager.loopMode = keptLoops;
  }

  display.setSoftKeys(24, (byte) 63, -1, (byte) -1);
 }

 public final void handleInGameMenu() {

  // While menuFocused is set the popup list takes the keys; once an item is chosen, that item's
  // page takes them.
  if (GameState.menuFocused) {

   if (StatusLog.check(63)) {

    GameState.menuFocused = false;
    // Focus is dropped first. Each action then turns group 1 (forward for 42, reversed otherwise)
    // and unlocks group 60 to run reversed, except action 45 with no pendingDialog, which quits to
    // state 7 and unwinds every open screen.
    switch (GameData.menuActions[GameState.popupId][GameState.popupIndex]) {
     case 45:
      if (GameState.pendingDialog != -1) {
       SlotManager.setDirection(SlotManager.indexOf(1), false);

       SlotManager
         .setDirection(SlotManager.indexOf(60), true);

       SlotManager.setLocked(SlotManager.indexOf(60), false);
      } else {
       SoundManager.stop();

       changeState((short) 7, (short) 3);

       GameState.unwindAll = true;
      }

      GameState.resultReturnState = -1;
      break;
     case 44:

      // pendingVolume starts as a copy of the saved volume, so the slider edits the copy until
      // event 63 commits it.
      GameState.pendingVolume = SoundManager.volume;

      SlotManager.setDirection(SlotManager.indexOf(1), false);

      SlotManager.setDirection(SlotManager.indexOf(60), true);
      SlotManager.setLocked(SlotManager.indexOf(60), false);
      break;
     case 43:

      SlotManager.setDirection(SlotManager.indexOf(1), false);

      SlotManager.setDirection(SlotManager.indexOf(60), true);
      SlotManager.setLocked(SlotManager.indexOf(60), false);
      break;
     case 42:

      SlotManager.setDirection(SlotManager.indexOf(1), true);

      SlotManager.setDirection(SlotManager.indexOf(60), true);
      SlotManager.setLocked(SlotManager.indexOf(60), false);
      break;
    }
   }

   else if (StatusLog.check(12)) {

    // Moving up wraps around: with 4 actions and popupIndex 0, the new index is (0 + 4 - 1) % 4 =
    // 3. Element 0 of group 60 is moved onto element popupIndex + 1.
    GameState.popupIndex = (byte) ((GameState.popupIndex + GameData.menuActions[GameState.popupId].length - 1) % GameData.menuActions[GameState.popupId].length);

    Display.getElement(60, 0)
      .moveTo(Display.getElement(60,
                 GameState.popupIndex + 1).bounds.left,
        Display.getElement(60, GameState.popupIndex + 1).bounds.top);
   }

   else if (StatusLog.check(13)) {

    // Moving down wraps to 0 after the last action.
    GameState.popupIndex = (byte) ((GameState.popupIndex + 1) % GameData.menuActions[GameState.popupId].length);
    Display.getElement(60, 0)
      .moveTo(Display.getElement(60,
                 GameState.popupIndex + 1).bounds.left,
        Display.getElement(60, GameState.popupIndex + 1).bounds.top);
   }
  }

  else {
   // With the list unfocused, event 63 confirms the item: 45 quits to state 7 and unwinds every
   // screen, 44 commits pendingVolume to SoundManager and the record store, and 42 and 43 do
   // nothing.
   if (StatusLog.check(63)) {

    switch (GameData.menuActions[GameState.popupId][GameState.popupIndex]) {
     case 45:
      SoundManager.stop();
      changeState((short) 7, (short) 3);
      GameState.unwindAll = true;
      break;
     case 44:
      SoundManager.volume = GameState.pendingVolume;
      SoundManager.setVolume(SoundManager.volume);
      GameRecordStore.setVolume(SoundManager.volume);

      display.setSoftKeys(-1, (byte) -1, 23,
        (byte) 64);
      break;
     case 43:
      break;
     case 42:
      break;
    }
   } else if (StatusLog.check(64)) {

    // Event 64 replays group 1 backwards from its last frame, refocuses the list at index 0 and
    // restores its soft keys; action 42 ignores it.
    switch (GameData.menuActions[GameState.popupId][GameState.popupIndex]) {
     case 45:
     case 43:
      SlotManager.hide(1);
      SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
      GameState.menuFocused = true;
      GameState.popupIndex = 0;

      display.setSoftKeys(24, (byte) 63, -1, (byte) -1);

      break;
     case 44:
      SlotManager.hide(1);
      SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
      GameState.menuFocused = true;
      GameState.popupIndex = 0;

      display.setSoftKeys(24, (byte) 63, -1, (byte) -1);

      break;
     case 42:
      break;
    }
   } else if (StatusLog.check(14)
     && GameData.menuActions[GameState.popupId][GameState.popupIndex] == 44) {

    // Left and right act only on item 44 and keep pendingVolume between 0 and group 61's last
    // frame, previewing each step on the current track. The confirm key appears on the first step
    // away from the saved volume, stays for further steps and is removed on returning to it.
    if (GameState.pendingVolume > 0) {
     GameState.pendingVolume--;
     SlotManager.setFrame(61, GameState.pendingVolume);
     if (GameState.pendingVolume == SoundManager.volume)

      display.setSoftKeys(-1, (byte) -1, 23,
        (byte) 64);
     else if (GameState.pendingVolume == SoundManager.volume - 1)
      display.setSoftKeys(33,
        (byte) 63, 23, (byte) 64);
     SoundManager.setTrackVolume(SoundManager.currentTrack,
       GameState.pendingVolume);
    }
   } else if (StatusLog.check(15)
     && GameData.menuActions[GameState.popupId][GameState.popupIndex] == 44) {

    if (GameState.pendingVolume < Assets.count(61) - 1) {
     GameState.pendingVolume++;
     SlotManager.setFrame(61, GameState.pendingVolume);
     if (GameState.pendingVolume == SoundManager.volume)

      display.setSoftKeys(-1, (byte) -1, 23,
        (byte) 64);
     else if (GameState.pendingVolume == SoundManager.volume + 1)
      display.setSoftKeys(33,
        (byte) 63, 23, (byte) 64);
     SoundManager.setTrackVolume(SoundManager.currentTrack,
       GameState.pendingVolume);
    }
   } else {

    // For other items, events 12 and 13 page group 57 between its first and last frames while it
    // is shown.
    if (SlotManager.isShown((byte) 57)) {
     if (StatusLog.check(12)
       && SlotManager.frames[SlotManager
         .indexOf(57)] > 0) {

      SlotManager.setFrame(57,
        SlotManager.frames[SlotManager
          .indexOf(57)] - 1);
     } else if (StatusLog.check(13)
       && SlotManager.frames[SlotManager
         .indexOf(57)] < Assets.count(57) - 1) {

      SlotManager.setFrame(57,
        SlotManager.frames[SlotManager
          .indexOf(57)] + 1);
     }
    }
   }
  }
 }

 public final void leaveInGameMenu() {

  // Pops the push from enterInGameMenu.
  popScreen(true);
  // With unwindAll set, every remaining push is popped and the dialog stack is emptied, so a quit
  // from a popup over dialogs leaves none of them open.
  while (GameState.unwindAll && saveDepth > 0) {
   popScreen(true);
   stackTop = -1;
  }
  GameState.unwindAll = false;

  // Looping music resumes unless the popup was opened from state 3.
  if (GameState.menuOriginState != 3)
   if (SoundManager.currentTrack != -1 && SoundManager.loopMode == -1)
    SoundManager.play(SoundManager.currentTrack, SoundManager.loopMode);

  // Clearing popupId lets canOpenMenu allow a new popup.
  GameState.popupId = -1;
 }

 public final void enterDialog() {

  // stackTop moves onto the slot that showDialog filled, and that slot is unpacked into GameState.
  stackTop++;

  loadDialogState();

  // Only layer 4 grays the background; pushScreen freezes the screen beneath either way.
  pushScreen(GameState.dialogLayer == 4);

  // Layers 4 and 5 leave group 0 as it is; any other layer number becomes group 0's frame.
  if (GameState.dialogLayer != 5 && GameState.dialogLayer != 4)

   SlotManager.showFrame((byte) 0, GameState.dialogLayer);

  if (GameState.dialogTimed) {
   GameState.dialogTimer = Timers.create(2000, 66, false);
   Timers.start(GameState.dialogTimer);
  }

  // Simple dialogs use group 1's default and set no soft keys here. Full dialogs show group 2,
  // with keys chosen by type and, for types 9 to 11, by text id.
  if (GameState.dialogSimple)

   SlotManager.showDefaultGroup((byte) 1, false, true);

  else {

   switch (GameState.dialogType) {
    case 0:

     SlotManager.showGroup((byte) 2, 0, false, true);

     display.setSoftKeys(28, (byte) 63, 29,
       (byte) 64);
     break;
    case 3:
    case 2:
    case 6:

     SlotManager.showGroup((byte) 2, 0, false, true);

     display.setSoftKeys(22, (byte) 63, 23,
       (byte) 64);
     break;
    case 1:

     SlotManager.showGroup((byte) 2, 0, false, true);

     display.setSoftKeys(-1, (byte) -1, -1,
       (byte) -1);
     break;
    case 9:
    case 10:
    case 11:
     SlotManager.showGroup((byte) 2, 2, false, true);
     switch (GameState.dialogTextId) {
      case 76:

       display.setSoftKeys(22, (byte) 63, 30,
         (byte) 64);
       break;
      case 93:
      case 92:
      case 97:

       display.setSoftKeys(28, (byte) 63, 29,
         (byte) 64);
       break;
      case 50:
      case 49:

       display.setSoftKeys(-1, (byte) -1, -1,
         (byte) -1);
       break;
      default:

       display.setSoftKeys(22, (byte) 63, 27,
         (byte) 64);
     }
     break;
   }
  }
 }

 public final void handleDialogAction() {

  if (StatusLog.check(63)) {
   // lastKey records whether event 63 or 64 closed the dialog.
   GameState.lastKey = 63;
   switch (GameState.dialogType) {
    case 0:
     // Type 0 creates the sender on first use and sends the current day's text together with the
     // field's characters. The dialog then shows text 48 with elements 1 and 2 hidden and no soft
     // keys, until event 70 or 71 arrives.
     if (GameState.sender == null)
      GameState.sender = new SmsSender();

     SmsSender.send(Decoder.decode(Assets
                           .getTextBytes(getDayTextId(GameRecordStore.dayIndex))),
       Decoder.decode(GameState.textField.getChars()));
     ((Label) Display.getElement(2, 0)).setTextId(48);
     Display.getElement(2, 1).setVisible(false);
     Display.getElement(2, 2).setVisible(false);

     display.setSoftKeys(-1, (byte) -1, -1,
       (byte) -1);
     break;
    case 2:

     // Type 2 opens state 17, clears showInfoIntro and saves it, so the intro dialog shows only
     // until it is accepted once.
     changeState((short) 17, (short) 3);
     GameState.pendingDialog = 93;

     GameRecordStore.showInfoIntro = false;
     GameRecordStore.saveRecords();
     break;
    case 3:

     changeState((short) 18, (short) 3);
     GameState.pendingDialog = 93;
     break;
    case 4:
     // Types 4 and 5 capture the screen before changing state.
     captureScreen();

     changeState((short) 20, (short) 3);
     break;
    case 5:
     captureScreen();

     changeState((short) 22, (short) 3);
     break;
    case 6:

     GameState.pendingDialog = 92;

     changeState((short) 26, (short) 3);
     break;
    case 7:

     // Type 7 loads both stored states with fromWalk set; a saveStatus of 0 picks state 20 and any
     // other value picks 13.
     GameEngine.fromWalk = true;

     loadProgress((short) 20);
     loadProgress((short) 13);

     GameState.pendingDialog = 92;

     if (GameEngine.saveStatus == 0)

      changeState((short) 20, (short) 3);

     else
      changeState((short) 13, (short) 3);
     break;
    case 8:

     // Type 8 does the same for states 22 and 23: a quizState of -1 picks 22 and any other value
     // picks 23.
     GameEngine.hardMode = true;

     GameState.pendingDialog = 92;

     loadProgress((short) 22);
     loadProgress((short) 23);

     if (GameEngine.quizState == -1)

      changeState((short) 22, (short) 3);

     else
      changeState((short) 23, (short) 3);
     break;
    case 9:
    case 10:
    case 11:
     switch (GameState.dialogTextId) {
      // Text 2 saves the records and sets CMIDlet.state to 2, which ends the run loop.
      case 2:

       GameRecordStore.saveRecords();
       CMIDlet.state = 2;
       break;
      case 47:

       // Text 47 sends the text of the day at dayCursor + dayOffset, then switches the dialog to
       // text 48 as type 0 does.
       if (GameState.sender == null)
        GameState.sender = new SmsSender();

       SmsSender
         .send(Decoder.decode(Assets
                      .getTextBytes(getDayTextId(GameState.dayCursor
                             + GameState.dayOffset))), Decoder
           .decode(GameState.textField
             .getChars()));
       ((Label) Display.getElement(2, 0)).setTextId(48);
       Display.getElement(2, 1)
         .setVisible(false);
       Display.getElement(2, 2)
         .setVisible(false);

       display
         .setSoftKeys(-1, (byte) -1, -1,
           (byte) -1);
       break;
      case 69:
      case 70:
      case 71:
      case 73:
      case 74:
      case 75:
      case 76:
      case 85:
      case 86:
      case 87:
      case 89:
      case 90:
      case 91:

       // These texts only close: group 2 hides and group 1 plays backwards from its last frame.
       SlotManager.hide(2);
       SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true,
         true);
       break;
      case 92:
      case 93:

       // Texts 92 and 93 quit to state 7 and unwind every open screen.
       changeState((short) 7, (short) 3);
       GameState.unwindAll = true;
       break;
      case 96:

       // Text 96 clears the save slot picked by fromWalk (0 for a walk, 1 otherwise), saves and
       // restarts at state 20 with the screens unwound.
       GameEngine.resetSlot(GameEngine.fromWalk ? 0 : 1);
       GameRecordStore.saveRecords();

       changeState((short) 20, (short) 3);
       GameState.unwindAll = true;
       break;
      case 97:

       // Text 97 resets the round, saves frame slot 0 and restarts at state 22 with pendingDialog
       // 92.
       GameEngine.resetRound();
       GameEngine.saveFrame(0);
       GameRecordStore.saveRecords();

       GameState.pendingDialog = 92;

       changeState((short) 22, (short) 3);
       GameState.unwindAll = true;
       break;
      case 98:

       // Text 98 resets all progress and saves, then shows text 99 with only event 64 offered.
       GameEngine.resetAll();
       GameRecordStore.saveRecords();
       ((Label) Display.getElement(2, 0)).setTextId(99);
       display.setSoftKeys(-1, (byte) -1, 38,
         (byte) 64);
       break;
     }
     break;
    case 12:

     changeState((short) 23, (short) 3);
     break;
    case 13:

     changeState((short) 13, (short) 3);
     break;
    case 14:

     // Type 14 passes the current link to platformRequest. Any failure is ignored, and the dialog
     // closes and returns in the same way.
     try {
      CMIDlet.midlet
        .platformRequest(appProperties[GameState.linkIndex]);
      Thread.sleep(100L);
     } catch (Throwable t) {
     }
     SlotManager.hide(2);
     SlotManager.hide(1);
     returnTo(GameState.dialogReturnState);
     break;
    case 16:

     try {
      // Types 16 and 17 parse the field as a decimal number and cap it, at 54 for points and at
      // 140 for bonusPoints. A non-numeric entry throws, the exception is printed and the dialog
      // stays open.
      int points = Integer.parseInt(Decoder
        .decode(GameState.textField.getChars()));
      if (points > 54)

       points = 54;
      GameRecordStore.points = (byte) points;
      changeState(GameState.dialogReturnState, (short) 4);
     } catch (Exception e) {
      e.printStackTrace();
     }
     break;
    case 17:

     try {
      int bonusPoints = Integer
        .parseInt(Decoder.decode(GameState.textField
          .getChars()));
      if (bonusPoints > 140)

       bonusPoints = 140;
      GameRecordStore.bonusPoints = (short) bonusPoints;
      changeState(GameState.dialogReturnState, (short) 4);
     } catch (Exception e) {
      e.printStackTrace();
     }
     break;
   }
  } else if (StatusLog.check(64)) {
   GameState.lastKey = 64;
   switch (GameState.dialogType) {
    case 0:
     // Type 0 returns to its stored state without sending.
     changeState(GameState.dialogReturnState, (short) 4);
     break;
    case 14:
    case 15:
     SlotManager.hide(2);
     SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);

     SoundManager.play(0, -1);
     break;
    case 5:
    case 4:
     SoundManager.play(0, -1);

     SlotManager.hide(2);
     SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
     break;
    case 7:

     // Declining type 7 clears walk slot 0 and the stage, then opens the fresh-start dialog that
     // handleGameMenu uses, type 4 with text 64.
     SlotManager.hide(2);
     GameEngine.resetSlot(0);
     GameEngine.clearStage();

     showDialog((byte) 4, 64, (short) 7, false, true, 2);
     break;
    case 8:

     // Declining type 8 resets the round, saves frame slot 0 and clears the layout, then opens
     // type 5 with text 94.
     SlotManager.hide(2);
     GameEngine.resetRound();
     GameEngine.saveFrame(0);
     GameEngine.clearLayout();

     showDialog((byte) 5, 94, (short) 7, false, true, 2);
     break;
    case 9:
    case 10:
    case 11:
     switch (GameState.dialogTextId) {
      case 73:
      case 74:
      case 96:

       SlotManager.hide(2);
       SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
       break;
      case 69:
      case 70:
      case 71:
      case 85:
      case 86:
      case 87:

       // These texts put pendingDialog on top, stop the sound and cancel the transition.
       showDialog((byte) 9, GameState.pendingDialog, false, 4);

       SoundManager.stop();
       transitioning = false;
       break;
      case 97:

       // With quizState 4, text 76 opens and returns to state 23, with soft key texts but no
       // events attached; otherwise the dialog just closes.
       if (GameEngine.quizState == 4) {

        showDialog((byte) 9, 76, (short) 23, false);
        display.setSoftKeys(22, (byte) -1, 30,
          (byte) -1);
       }

       else {
        SlotManager.hide(2);
        SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
       }
       break;
      case 2:
      case 98:

       SoundManager.play(0, -1);
       SlotManager.hide(2);
       SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
       break;
      case 76:

       // Text 76 in hard mode opens text 97 and hides group 2; otherwise it goes to state 7.
       if (GameEngine.hardMode) {

        showDialog((byte) 9, 97, false, 4);

        SlotManager.hide(2);
       } else
        changeState((short) 7, (short) 3);

       break;
      case 89:
      case 90:
      case 91:
      case 105:

       SlotManager.hide(2);
       SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
       break;
      case 114:
      case 113:
      case 112:
      case 111:

       SoundManager.play(0, -1);

       SlotManager.hide(2);
       SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
       break;
      default:

       // Any other text closes a simple dialog in place or returns a full one to its stored state.
       if (GameState.dialogSimple) {
        SlotManager.hide(2);
        SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
       }

       else
        returnTo(GameState.dialogReturnState);
       break;
     }
     break;
    case 13:

     // Type 13 discards the saved game and starts state 13 fresh; type 12 below does the same for
     // the rounds, using frame slot 1 and state 23.
     GameEngine.resetSlot(GameEngine.fromWalk ? 0 : 1);
     GameRecordStore.saveRecords();

     changeState((short) 13, (short) 3);
     break;
    case 12:

     GameEngine.resetRound();
     GameEngine.saveFrame(1);
     GameRecordStore.saveRecords();

     changeState((short) 23, (short) 3);
     break;
    default:

     if (GameState.dialogSimple) {
      SlotManager.hide(2);
      SlotManager.showGroup((byte) 1, Assets.count(1) - 1, true, true);
     }

     else
      returnTo(GameState.dialogReturnState);
     break;
   }
  }

  // Event 66 comes from the 2000 ms timer of a timed dialog; the timer is stopped and marked -1
  // before returning.
  if (StatusLog.check(66)) {
   if (GameState.dialogTimer != -1) {
    Timers.stop(GameState.dialogTimer);
    GameState.dialogTimer = -1;
   }
   returnTo(GameState.dialogReturnState);
  }

  // Events 70 and 71, the SMS sender's result, open texts 49 and 50. Type 1 is used when returning
  // to state 7 and type 9 for any other state.
  if (StatusLog.check(70)) {

   if (GameState.smsReturnState == 7)
    showDialog((byte) 1, 49, GameState.smsReturnState, true);

   else
    showDialog((byte) 9, 49, GameState.smsReturnState, true);
  }

  else if (StatusLog.check(71)) {

   if (GameState.smsReturnState == 7)
    showDialog((byte) 1, 50, GameState.smsReturnState, true);

   else
    showDialog((byte) 9, 50, GameState.smsReturnState, true);
  }

  else {

   // Without either event, a type 1 dialog, or a type 9 dialog showing text 49 or 50, stops any
   // timer and requests its return state on each such pass.
   switch (GameState.dialogType) {
    case 9:

     if (GameState.dialogTextId == 49 || GameState.dialogTextId == 50) {
      if (GameState.dialogTimer != -1) {
       Timers.stop(GameState.dialogTimer);
       GameState.dialogTimer = -1;
      }
      changeState(GameState.dialogReturnState, (short) 3);
     }
     break;
    case 1:

     if (GameState.dialogTimer != -1) {
      Timers.stop(GameState.dialogTimer);
      GameState.dialogTimer = -1;
     }
     changeState(GameState.dialogReturnState, (short) 3);
     break;
   }
  }
 }

 /**
  * Closing a dialog mirrors enterDialog but keeps group 0, the background. It pops with the same
  * background choice, because layer 4 pushed the gray halves.
  */
 public final void leaveDialog() {

  // Only full dialogs showed group 2 in enterDialog.
  if (!GameState.dialogSimple)
   SlotManager.hide(2);

  // Pops with the same gray choice that enterDialog pushed with.
  popScreen(GameState.dialogLayer == 4);

  if (GameState.unwindAll)
   stackTop = -1;
  else {
   // Dropping one level reloads the dialog below, if there is one, into GameState.
   stackTop--;
   if (stackTop >= 0)
    loadDialogState();
   // This loop runs only when stackTop has become -1: i starts at 0, and slot 1, when present, is
   // copied field by field into the existing slot 0 array.
   for (int i = stackTop + 1; i < 1
                                  && dialogStack[i + 1] != null; i++) {
    dialogStack[i][0] = dialogStack[i + 1][0];
    dialogStack[i][1] = dialogStack[i + 1][1];
   }
  }

  // With unwindAll set, every remaining push is popped too, and the flag is then cleared.
  while (GameState.unwindAll && saveDepth > 0) {
   popScreen(true);
  }
  GameState.unwindAll = false;
 }

 public final void enterInfoMenu() {
  // The second setSoftKeys call replaces the first. pendingDialog 93 is set for the info screens.
  GameState.menuId = 4;
  GameState.menuIndex = GameState.menuPositions[GameState.menuId];

  display.setSoftKeys(24, (byte) 63, 27,
    (byte) 64);

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showLayer((byte) 27, GameState.titleFrame, 0, false);

  // From state 7 group 22 plays its default; otherwise group 23 opens at the saved row.
  if (lastState == 7)
   SlotManager.showDefaultGroup((byte) 22, false, true);
  else
   SlotManager.showGroup((byte) 23, GameState.menuIndex, false, true);

  display.setSoftKeys(24, (byte) 63, 23,
    (byte) 64);

  GameState.pendingDialog = 93;

  SoundManager.play(0, -1);
 }

 public final void handleInfoMenu() {
  if (StatusLog.check(63)) {
   GameState.menuPositions[GameState.menuId] = GameState.menuIndex;

   switch (GameState.menuIndex) {
    // Entry 4 opens state 19, and a dayIndex of -1 is raised to 0 first. Every other entry
    // opens a dialog whose text is the entry's action value plus 2.
    case 4:
     if (GameRecordStore.dayIndex == -1)
      GameRecordStore.dayIndex = 0;
     changeState((short) 19, (short) 3);
     break;
    default:
     showDialog((byte) 3, GameData.menuActions[4][GameState.menuIndex] + 2,
       (short) 17, false, true, 2);
   }
  }

  else if (StatusLog.check(64))
   changeState((short) 7, (short) 3);
  else
   scrollMenu((byte) 23);
 }

 public final void enterInfoItems() {

  // Info items are loaded before group 46 is shown.
  GameEngine.loadInfoItems();

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showGroup((byte) 46, 0, false, true);

  display.setSoftKeys(24, (byte) 63, 27,
    (byte) 64);

  SoundManager.play(0, -1);
 }

 public final void handleInfoItems() {

  // Event 12 sets group 46 to its last frame and unlocks it running in reverse, and 13 sets frame
  // 1 and unlocks it running forward. Event 63 opens state 34 and 64 returns to 17.
  if (StatusLog.check(12)) {
   int id = SlotManager.indexOf(46);

   SlotManager.setDirection(id, true);

   SlotManager.setFrame(46, Assets.count(46) - 1);
   SlotManager.setLocked(id, false);
  }

  else if (StatusLog.check(13)) {
   int id = SlotManager.indexOf(46);

   SlotManager.setDirection(id, false);

   SlotManager.setFrame(46, 1);
   SlotManager.setLocked(id, false);
  }

  else if (StatusLog.check(63))

   changeState((short) 34, (short) 4);

  else if (StatusLog.check(64))
   changeState((short) 17, (short) 3);
 }

 public final void enterInfoPage() {

  SlotManager.showGroup((byte) 47, 0, false, true);

  display.setSoftKeys(-1, (byte) -1, 23,
    (byte) 64);
 }

 public final void handleInfoPage() {
  // Event 64 unlocks group 47 running in reverse.
  if (StatusLog.check(64)) {

   int id = SlotManager.indexOf(47);

   SlotManager.setDirection(id, true);

   SlotManager.setLocked(id, false);
  }
 }

 /**
  * Coming from state 17, the window is placed so that dayIndex is visible. Below 7, the
  * cursor sits on that day with offset 0. Otherwise the cursor is on the last entry; for
  * example, unlocked day 10 gives cursor 6 and offset 4.
  */
 public final void enterArchive() {
  // newDay is cleared and saved on entry, so the main menu sends the player to state 14 only until
  // this screen is reached.
  if (GameRecordStore.newDay) {
   GameRecordStore.newDay = false;
   GameRecordStore.saveRecords();
  }
  if (lastState == 17) {
   GameState.dayCursor = GameRecordStore.dayIndex < 7 ? GameRecordStore.dayIndex
       : 6;
   GameState.dayOffset = GameRecordStore.dayIndex < 7 ? 0 : GameRecordStore.dayIndex
       - 6;
  }
  // showFrame's return value is passed to setLocked, which locks group 44 at frame 0.
  SlotManager.setLocked(SlotManager.showFrame((byte) 44, 0), true);
  display.setSoftKeys(51, (byte) 63, 23,
    (byte) 64);
  // SMS results opened from here return to state 19.
  GameState.smsReturnState = 19;
  Drawable prevArrow = Display.getElement(45,
                                       GameState.leftArrowId);
  Drawable nextArrow = Display.getElement(45,
                                       GameState.rightArrowId);
  // The arrows are hidden at day 0 and at day 30.
  prevArrow.setVisible(GameState.dayCursor + GameState.dayOffset != 0);
  nextArrow.setVisible(GameState.dayCursor + GameState.dayOffset != 30);
  SoundManager.play(0, -1);
 }

 public final void handleArchive() {
  // Event 64 returns to state 17, event 63 clears fromDailyTip and opens state 33, and any other
  // pass scrolls the days.
  if (StatusLog.check(64))

   changeState((short) 17, (short) 3);

  else if (StatusLog.check(63)) {
   GameState.fromDailyTip = false;
   changeState((short) 33, (short) 4);
  }

  else
   scrollDays();
 }

 public final void enterStagedWalk() {

  SlotManager.showFrame((byte) 0, 2);

  // An active stage resumes with group 37 shown and group 38 at frame 2 * stage, so stage 3 starts
  // at frame 6; otherwise a new stage is set up and group 36 plays its default.
  if (GameEngine.isStageActive()) {

   SlotManager.show((byte) 37);
   SlotManager.showGroup((byte) 38, 2 * GameEngine.stage, false, true);

   display.setSoftKeys(24, (byte) 63, 27,
     (byte) 64);
  } else {

   GameEngine.initStage();
   SlotManager.showDefaultGroup((byte) 36, false, true);
  }

  SoundManager.play(1, -1);
 }

 public final void handleStagedWalk() {
  // The first event 63 while resultShown is false only sets it and sends group 37 to frame 0, and
  // the pass ends there.
  if (StatusLog.check(63) && !GameState.resultShown) {
   GameState.resultShown = true;
   SlotManager.setFrame(37, 0);
   return;
  }

  // When the engine's vertical move uses the pass, event 64 is not looked at.
  if (GameEngine.moveCursorVertical())
   return;
  // Leaving saves the stage and shows pendingDialog when one is queued, otherwise returns to 7; a
  // looping track is kept for a later resume.
  if (StatusLog.check(64)) {
   if (GameState.pendingDialog != -1) {
    saveProgress((short) 20);
    showDialog((byte) 9, GameState.pendingDialog, true, 4);
   } else
    changeState((short) 7, (short) 3);

   if (SoundManager.currentTrack != -1) {
    int keptTrack = -1;
    int keptLoops = 0;
    if (SoundManager.loopMode == -1) {
     keptTrack = SoundManager.currentTrack;
     keptLoops = -1;
    }
    SoundManager.stop();
    SoundManager.currentTrack = keptTrack;
    SoundManager.loopMode = keptLoops;
   }
  }
 }

 public final void enterResult() {

  GameState.score = GameRecordStore.points;
  // Coming back from state 30 keeps the earlier return state, so state 30 never becomes the place
  // to return to.
  if (lastState != 30)
   GameState.resultReturnState = lastState;
  // The checklist bonus is added only when the checklist was opened and the result did not come
  // from state 20. Example: 40 points plus a bonus of 20 gives 60, which is capped to 54.
  if (GameRecordStore.checklistOpened && GameState.resultReturnState != 20)
   GameState.score += GameEngine.checklistBonus();

  if (GameState.score > 54)

   GameState.score = 54;

  int tier = GameEngine
      .tierOf(GameState.score);

  int rank = GameEngine.rankOf(tier);

  GameState.scoreText = Decoder
      .concat(Assets.getTextBytes(53), Decoder
          .encode(" " + GameState.score + "/" + 54));
  // From state 30 the groups are set straight to the rank, with ranks 9 to 13 showing group 42 at
  // frame 1 and higher ranks showing group 43. From elsewhere the groups play from their start.
  if (lastState == 30) {
   SlotManager.showFrame((byte) 40, rank);

   if (rank >= 9) {
    if (rank <= 13)
     SlotManager.showFrame((byte) 42, 1);
    else
     SlotManager.showFrame((byte) 43, 1);
   }
   SlotManager.setLocked(SlotManager.showFrame((byte) 41,
     rank), true);
  } else {

   SlotManager.showDefaultGroup((byte) 40, false, true);

   SlotManager.show((byte) 42);

   SlotManager.show((byte) 43);
   SlotManager.setLocked(SlotManager.showFrame((byte) 41, 0),
     true);
  }
  // This is a one-shot 3000 ms timer raising event 72, which handleResult handles.
  Timers
      .start(Timers.create(
          3000,
          72, false));
  // Results from state 20 offer soft key text 27 on event 64; others offer 23.
  if (GameState.resultReturnState == 20)
   display.setSoftKeys(22, (byte) 63, 27,
     (byte) 64);

  else

   display.setSoftKeys(22, (byte) 63, 23,
     (byte) 64);

  // Tier 0 plays track 3, tier 5 track 4 and any other tier track 2, each looping.
  switch (tier) {
   case 0:
    SoundManager.play(3, -1);
    break;
   case 5:
    SoundManager.play(4, -1);
    break;
   default:
    SoundManager.play(2, -1);
  }
 }

 public final void handleResult() {
  if (StatusLog.check(72)) {

   // When the 3000 ms timer fires, the score line becomes text 383 + 2 * tier, so tier 2 gives
   // 387. Group 40 is set to the rank once its animation is done.
   GameState.scoreText = Decoder.toText(Assets
       .getTextBytes(383 + GameEngine
           .tierOf(GameState.score) * 2));

   if (SlotManager.isDone((byte) 40)) {

    int tier = GameEngine
        .tierOf(GameState.score);

    SlotManager.setFrame(40, GameEngine.rankOf(tier));
   }
  }
  if (StatusLog.check(63)) {

   // Event 63 clears pendingDialog and captures the screen for state 30.
   GameState.pendingDialog = -1;

   captureScreen();

   changeState((short) 30, (short) 3);
  }

  else if (StatusLog.check(64)) {

   // From state 20, leaving shows pendingDialog or returns to 7 and forgets the return state; from
   // anywhere else it returns to resultReturnState.
   if (GameState.resultReturnState == 20) {

    if (GameState.pendingDialog != -1)
     showDialog((byte) 9, GameState.pendingDialog, true, 4);

    else {
     changeState((short) 7, (short) 3);
     GameState.resultReturnState = -1;
    }
    if (SoundManager.currentTrack != -1) {
     int keptTrack = -1;
     int keptLoops = 0;
     if (SoundManager.loopMode == -1) {
      keptTrack = SoundManager.currentTrack;
      keptLoops = -1;
     }
     SoundManager.stop();
     SoundManager.currentTrack = keptTrack;
     SoundManager.loopMode = keptLoops;
    }
   }

   else {

    changeState(GameState.resultReturnState, (short) 3);
    GameState.resultReturnState = -1;
   }
  }
 }

 /**
  * Takes a full-screen snapshot at 176 x 206. It stays in screenshot until handleResultPicture or
  * handleChecklistPicture clears it.
  */
 public final static void captureScreen() {

  screenshot = Image
      .createImage(Display.WIDTH, 206);

  CMIDlet.canvas.syncFrame();
  CMIDlet.canvas.paint(screenshot
      .getGraphics());
 }

 public final void enterResultPicture() {

  GameState.pendingDialog = -1;

  SlotManager.show((byte) 64);
  // From state 20 the confirm key is offered while bonusPoints is at least 0 and recordsComplete
  // was false when the game menu was entered.
  if (GameState.resultReturnState == 20) {
   if (GameRecordStore.bonusPoints >= 0 && !GameState.recordsComplete)
    display.setSoftKeys(22, (byte) 63, 27,
      (byte) 64);
   else
    display.setSoftKeys(-1, (byte) -1, 27,
      (byte) 64);
  } else
   display.setSoftKeys(-1, (byte) -1, 23,
     (byte) 64);
 }

 public final void handleResultPicture() {

  // Event 63 drops the screenshot and opens state 28. Event 64 drops it and goes to 7 when coming
  // from state 20; otherwise it only unlocks group 64 running in reverse and keeps the screenshot.
  if (StatusLog.check(63)) {
   screenshot = null;
   changeState((short) 28, (short) 3);
  }

  else if (StatusLog.check(64)) {
   if (GameState.resultReturnState == 20) {
    screenshot = null;
    changeState((short) 7, (short) 3);
   }

   else {
    SlotManager.setDirection(SlotManager.indexOf(64), true);
    SlotManager.setLocked(SlotManager.indexOf(64), false);
   }
  }
 }

 public final void enterLayoutWalk() {

  SlotManager.showFrame((byte) 0, 3);

  // Same shape as enterStagedWalk: an active layout resumes with group 51 shown, otherwise
  // pickLayout starts one and group 48 plays its default.
  if (GameEngine.isLayoutActive()) {
   SlotManager.show((byte) 51);
   display.setSoftKeys(24, (byte) 63, 27,
     (byte) 64);
  } else {

   GameEngine.pickLayout();
   SlotManager.showDefaultGroup((byte) 48, false, true);
  }

  SoundManager.play(1, -1);
 }

 public final void handleLayoutWalk() {
  // Same flow as handleStagedWalk, using group 51, horizontal cursor moves and the state 22 save.
  if (StatusLog.check(63) && !GameState.resultShown) {
   GameState.resultShown = true;
   SlotManager.setFrame(51, 0);
   return;
  }

  if (GameEngine.moveCursorHorizontal())
   return;
  if (StatusLog.check(64)) {
   if (GameState.pendingDialog != -1) {
    saveProgress((short) 22);
    showDialog((byte) 9, GameState.pendingDialog, true, 4);
   } else
    changeState((short) 7, (short) 3);

   if (SoundManager.currentTrack != -1) {
    int keptTrack = -1;
    int keptLoops = 0;
    if (SoundManager.loopMode == -1) {
     keptTrack = SoundManager.currentTrack;
     keptLoops = -1;
    }
    SoundManager.stop();
    SoundManager.currentTrack = keptTrack;
    SoundManager.loopMode = keptLoops;
   }
  }
 }

 public final void enterSummary() {

  SlotManager.showFrame((byte) 0, 3);

  // summaryOrigin keeps the state the summary was opened from, for handleSummaryKeys to go back
  // to.
  GameState.summaryOrigin = lastState;

  // Coming from the quiz (state 22), the quiz score becomes bonusPoints, the streak is moved into
  // lastStreak and set to 0, and layoutTotal is set to -1 before saving.
  if (lastState == 22) {

   GameRecordStore.bonusPoints = (short) GameEngine.total;

   GameRecordStore.lastStreak = GameRecordStore.streak;

   GameRecordStore.streak = 0;

   GameRecordStore.layoutTotal = -1;
   GameRecordStore.saveRecords();

   // Group 51 is shown locked and group 52 is shown. Confirm and pendingDialog 93 are offered
   // while points is at least 0 and recordsComplete was false.
   SlotManager.setLocked(SlotManager.show((byte) 51), true);
   SlotManager.show((byte) 52);
   if (GameRecordStore.points >= 0 && !GameState.recordsComplete) {
    display.setSoftKeys(22, (byte) 63, 27,
      (byte) 64);

    GameState.pendingDialog = 93;
   } else {
    display.setSoftKeys(-1, (byte) -1, 27,
      (byte) 64);

    GameState.pendingDialog = -1;
   }
  }

  else {
   // From any other state group 52 jumps to its last frame.
   SlotManager.showFrame((byte) 52, Assets.count(52) - 1);

   display.setSoftKeys(-1, (byte) -1, 23,
     (byte) 64);

   GameState.pendingDialog = -1;
  }

  SoundManager.play(1, -1);
 }

 public final void handleSummaryKeys() {

  // Events 63 and 64 are tested separately, so both act when both are set in one pass.
  if (StatusLog.check(63))
   changeState((short) 28, (short) 3);

  if (StatusLog.check(64)) {
   // From state 22 the screen leaves through pendingDialog or to 7; from elsewhere it returns to
   // summaryOrigin.
   if (GameState.summaryOrigin == 22) {
    if (GameState.pendingDialog == -1)
     changeState((short) 7, (short) 3);

    else
     showDialog((byte) 9, GameState.pendingDialog, true, 4);
   }

   else
    changeState(GameState.summaryOrigin, (short) 3);
  }
 }

 public final void enterAnswerRounds() {

  GameState.pendingDialog = 92;

  SoundManager.stop();

  // Quiz states -1, 0 and 4 restart at 0. States 1 and 3 redraw the current question, and state 2
  // finishes the quiz. Texts are read from 1089 + 2 * question.
  if (GameEngine.quizState == -1
    || GameEngine.quizState == 0
    || GameEngine.quizState == 4) {
   GameEngine.quizState = 0;

   SlotManager.show((byte) 54);
   Display.refreshAll();
   GameEngine.endAnswer();
  }

  else if (GameEngine.quizState == 1
   || GameEngine.quizState == 3) {

   // Resuming a question shows group 54 at its end and group 53 at the saved timerFrame, unlocked
   // and hidden.
   SlotManager.showFrame((byte) 54, Assets.count(54) - 1);

   SlotManager.showFrame((byte) 53, GameEngine.timerFrame);

   SlotManager.setLocked(SlotManager.indexOf(53), false);
   SlotManager.setVisible(53, false);

   // With an answer already given, the answered layer is shown again; quizState 3 also shows group
   // 53 visible and locked, along with group 56.
   if (GameEngine.answer != -1) {

    GameEngine.lastRound = 5;

    GameState.effectValue = 131198;

    SlotManager.showLayer((byte) 55, 0, 0, false);

    if (GameEngine.quizState == 3) {

     SlotManager.setVisible(53, true);
     SlotManager.setLocked(SlotManager.indexOf(53), true);

     SlotManager.show((byte) 56);
    }
   }

   else if (GameEngine.timerFrame <= 6)
    GameEngine.lastRound = GameEngine.round;
   else

    GameEngine.lastRound = 5;

   // Hard mode adds event 63 with soft key text 30.
   if (GameEngine.hardMode)

    display.setSoftKeys(30, (byte) 63, 27,
      (byte) 64);

   else
    display.setSoftKeys(-1, (byte) -1, 27,
      (byte) 64);

   ((Label) Display.getElement(54, 0))
     .setText(Decoder.toText(Assets.getTextBytes(1089 + GameEngine.question
                               * 2)));
  } else if (GameEngine.quizState == 2) {
   SlotManager.showFrame((byte) 54, Assets.count(54) - 1);
   if (GameEngine.hardMode)
    display.setSoftKeys(30, (byte) 63, 27,
      (byte) 64);

   else
    display.setSoftKeys(-1, (byte) -1, 27,
      (byte) 64);

   ((Label) Display.getElement(54, 0))
     .setText(Decoder.toText(Assets.getTextBytes(1089 + GameEngine.question
                               * 2)));
   // quizState 2 redraws the question and leaves what follows to checkRoundEnd.
   GameEngine.checkRoundEnd();
  }
 }

 public final void handleAnswerRounds() {

  // Event 88 shows group 57 locked and offers only event 64.
  if (StatusLog.check(88)) {

   SlotManager.setLocked(SlotManager.show((byte) 57), true);

   display.setSoftKeys(-1, (byte) -1, 38,
     (byte) 64);
  }

  if (StatusLog.check(87)) {

   // Each event 87 flips the blink element's visibility and sets its colour again.
   Display.getElement(54, GameEngine.blinkElement).setVisible(!Display.getElement(
                                                          54, GameEngine.blinkElement).visible);

   ((Slider) Display.getElement(54, GameEngine.blinkElement)).setColor(267386880);
  }

  // Only while answering do events 1, 4, 5, 6 and 3 select answers 0 to 4; when several are set,
  // the first one in that order wins.
  if (GameEngine.answering) {
   if (StatusLog.check(1)) {

    GameEngine.answer = 0;
   }

   else if (StatusLog.check(4)) {

    GameEngine.answer = 1;
   }

   else if (StatusLog.check(5)) {

    GameEngine.answer = 2;
   }

   else if (StatusLog.check(6)) {

    GameEngine.answer = 3;
   }

   else if (StatusLog.check(3)) {

    GameEngine.answer = 4;
   }
   // A right answer adds pointValues[round] and a wrong one counts a mistake. Either way the
   // question moves to quizState 3.
   if (GameEngine.answer != -1) {

    if (GameEngine.answer == GameEngine.rightAnswer)

     GameEngine.pointsTotal += GameData.pointValues[GameEngine.round];
    else

     GameEngine.mistakes++;

    GameEngine.endAnswer();

    GameEngine.lastRound = 5;

    GameState.effectValue = 131198;

    SlotManager.showLayer((byte) 55, 0, 0, false);

    SlotManager.setVisible(53, true);
    SlotManager.setLocked(SlotManager.indexOf(53), true);

    SlotManager.show((byte) 56);

    GameEngine.quizState = 3;
   }
  }

  // Event 63 asks with text 97 before anything is discarded.
  if (StatusLog.check(63))
   showDialog((byte) 9, 97, true, 4);

  else if (StatusLog.check(64)) {

   // With group 57 hidden, event 64 saves the rounds and leaves; with it shown, event 64 closes
   // 57, restores pendingDialog 92 and lets checkRoundEnd continue.
   if (!SlotManager.isShown((byte) 57)) {
    saveProgress((short) 23);
    if (GameState.pendingDialog != -1)
     showDialog((byte) 9, GameState.pendingDialog, true, 4);
    else
     changeState((short) 7, (short) 3);
    SoundManager.stop();
   } else {

    GameState.pendingDialog = 92;

    SlotManager.hide(57);

    GameEngine.checkRoundEnd();

    if (GameEngine.hardMode)

     display.setSoftKeys(30, (byte) 63, 27,
       (byte) 64);

    else
     display.setSoftKeys(-1, (byte) -1, 27,
       (byte) 64);
   }
  }

  // Group 57 is paged with events 12 and 13 within its frame range.
  if (SlotManager.isShown((byte) 57)) {
   if (StatusLog.check(12)
     && SlotManager.frames[SlotManager.indexOf(57)] > 0) {

    SlotManager.setFrame(57, SlotManager.frames[SlotManager
         .indexOf(57)] - 1);
   } else if (StatusLog.check(13)
     && SlotManager.frames[SlotManager.indexOf(57)] < Assets.count(57) - 1) {

    SlotManager.setFrame(57, SlotManager.frames[SlotManager
         .indexOf(57)] + 1);
   }
  }
 }

 public final void enterChecklist() {

  // checklistOpened makes later results include the bonus. The checklist is set up by
  // initChecklist and then overwritten with the saved flags.
  GameRecordStore.checklistOpened = true;

  GameEngine.initChecklist();

  loadProgress((short) 26);

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showGroup((byte) 59, 10, false, true);

  SoundManager.play(0, -1);
 }

 public final void handleChecklist() {

  // Event 12 runs group 59 in reverse from its last frame, and 13 runs it forward from frame 2.
  if (StatusLog.check(12)) {
   int id = SlotManager.indexOf(59);

   SlotManager.setDirection(id, true);

   SlotManager.setFrame(
     59, Assets.count(59) - 1);

   SlotManager.setLocked(id, false);
  }

  else if (StatusLog.check(13)) {
   int id = SlotManager.indexOf(59);

   SlotManager.setDirection(id, false);

   SlotManager.setFrame(
     59, 2);

   SlotManager.setLocked(id, false);
  }

  else if (StatusLog.check(63)) {
   GameState.pendingDialog = 92;
   int id = SlotManager.indexOf(59);
   // toggleItem's result picks the animation: true runs group 59 forward from frame 1 and unlocks
   // it, while false sets frame 0 in reverse without unlocking.
   if (GameEngine.toggleItem()) {
    SlotManager.setDirection(id, true);

    SlotManager.setFrame(
      59,
      1);

    SlotManager.setLocked(id, false);
   } else {

    SlotManager.setDirection(id, false);

    SlotManager.setFrame(
      59,
      0);
   }
  }

  else if (StatusLog.check(64)) {

   // Leaving saves the toggles and fixes bonusTier and bonusRank from checklistBonus + points
   // before state 31.
   saveProgress((short) 26);

   int tier = GameEngine.tierOf(GameEngine
             .checklistBonus()
         + GameRecordStore.points);

   GameEngine.bonusTier = tier;
   GameEngine.bonusRank = GameEngine
       .rankOf(GameEngine.bonusTier);

   changeState((short) 31, (short) 3);
  }
 }

 public final void enterChecklistResult() {

  // The score is points plus the bonus, capped at 54 as in enterResult.
  GameState.score = GameRecordStore.points;

  GameState.score += GameEngine
      .checklistBonus();

  if (GameState.score > 54)

   GameState.score = 54;

  GameState.scoreText = Decoder
      .concat(Assets.getTextBytes(53), Decoder
          .encode(" " + GameState.score + "/" + 54));

  // This rank comes from points alone. Group 40 runs reversed when it is above bonusRank and is
  // set to this rank, while group 41 is locked at bonusRank.
  int rank = GameEngine.rankOf(GameEngine
      .tierOf(GameRecordStore.points));

  SlotManager.showGroup((byte) 40, 0,
    rank > GameEngine.bonusRank, true);

  SlotManager.show((byte) 42);

  SlotManager.show((byte) 43);

  SlotManager.setLocked(SlotManager
                    .showFrame((byte) 41,
                       GameEngine.bonusRank), true);
  SlotManager.setFrame(40, rank);

  GameState.pendingDialog = 93;

  display.setSoftKeys(22, (byte) 63, 27,
    (byte) 64);

  // All 32 toggles are copied into the records before the save.
  for (int i = 0; i < 32; i++)

   GameRecordStore.flags[i] = GameEngine.toggles[i];

  GameRecordStore.saveRecords();
  Timers
      .start(Timers.create(
          3000,
          72, false));

  switch (GameEngine.tierOf(GameState.score)) {
   case 0:
    SoundManager.play(3, -1);
    break;
   case 5:
    SoundManager.play(4, -1);
    break;
   default:
    SoundManager.play(2, -1);
  }
 }

 public final void handleChecklistResult() {

  // Works like handleResult: event 72 swaps the score line and settles group 40, event 63 captures
  // the screen for state 32.
  if (StatusLog.check(72)) {

   GameState.scoreText = Decoder.toText(Assets
       .getTextBytes(383 + GameEngine
           .tierOf(GameState.score) * 2));

   if (SlotManager.isDone((byte) 40)) {

    int tier = GameEngine
        .tierOf(GameState.score);

    SlotManager.setFrame(40, GameEngine.rankOf(tier));
   }
  }
  if (StatusLog.check(63)) {

   captureScreen();

   changeState((short) 32, (short) 3);
  }

  else if (StatusLog.check(64)) {

   // Leaving shows pendingDialog, which enterChecklistResult set to 93, or returns to 7, and keeps
   // a looping track.
   if (GameState.pendingDialog != -1)

    showDialog((byte) 9, GameState.pendingDialog, true, 4);

   else
    changeState((short) 7, (short) 3);

   if (SoundManager.currentTrack != -1) {
    int keptTrack = -1;
    int keptLoops = 0;
    if (SoundManager.loopMode == -1) {
     keptTrack = SoundManager.currentTrack;
     keptLoops = -1;
    }
    SoundManager.stop();
    SoundManager.currentTrack = keptTrack;
    SoundManager.loopMode = keptLoops;
   }
  }
 }

 public final void enterChecklistPicture() {

  SlotManager.show((byte) 64);

  display.setSoftKeys(-1, (byte) -1, 27,
    (byte) 64);
 }

 public final void handleChecklistPicture() {
  // Event 64 drops the screenshot and returns to state 7.
  if (StatusLog.check(64)) {

   screenshot = null;

   changeState((short) 7, (short) 3);
  }
 }

 public final void enterTrainingMenu() {
  GameState.menuId = 6;
  GameState.menuIndex = GameState.menuPositions[GameState.menuId];

  SlotManager.showFrame((byte) 0, 2);

  SlotManager.showLayer((byte) 27, GameState.titleFrame, 0, false);

  SlotManager.showDefaultGroup((byte) 25, false, true);
 }

 public final void handleTrainingMenu() {
  // Action 18 needs 2 or 3 finished walks, otherwise text 112; with a saved game in progress, a
  // type 13 dialog on text 101 asks first. Action 19 needs 1 or 3, otherwise text 113; quizState 1
  // or 3 asks with type 12, and any other quizState resets the round and opens state 23.
  if (StatusLog.check(63)) {
   GameState.menuPositions[GameState.menuId] = GameState.menuIndex;
   switch (GameData.menuActions[GameState.menuId][GameState.menuIndex]) {
    case 18:
     if (GameEngine.finishedWalks() != 2 && GameEngine.finishedWalks() != 3) {
      showDialog((byte) 9, 112, true, 4);
      return;
     }
     GameEngine.fromWalk = false;
     loadProgress((short) 13);
     if (GameEngine.inProgress) {
      showDialog((byte) 13, 101, true, 4);
      return;
     }
     changeState((short) 13, (short) 3);
     return;
    case 19:
     if (GameEngine.finishedWalks() != 1 && GameEngine.finishedWalks() != 3) {
      showDialog((byte) 9, 113, true, 4);
      return;
     }
     GameEngine.hardMode = false;
     loadProgress((short) 23);
     if (GameEngine.quizState == 1 || GameEngine.quizState == 3) {
      showDialog((byte) 12, 101, true, 4);
      return;
     }
     GameEngine.resetRound();
     changeState((short) 23, (short) 3);
     return;
    default:
     return;
   }
  }

  else if (StatusLog.check(64))
   changeState((short) 7, (short) 3);
  else
   scrollMenu((byte) 26);
 }

 public final void enterVolume() {

  SoundManager.stop();

  // pendingVolume starts from the saved volume.
  GameState.pendingVolume = SoundManager.volume;
  // Only when coming from state 12 is group 0 set to frame 2.
  if (lastState == 12)

   SlotManager.showFrame((byte) 0, 2);

  SlotManager.setLocked(SlotManager.showFrame((byte) 61,
    SoundManager.volume), true);

  display.setSoftKeys(-1, (byte) -1, 23,
    (byte) 64);
 }

 public final void handleVolume() {

  // Same stepping as the popup's volume item, without the track preview; event 63 commits and
  // event 64 returns to state 12.
  if (StatusLog.check(63)) {

   SoundManager.volume = GameState.pendingVolume;
   SoundManager.setVolume(SoundManager.volume);
   GameRecordStore.setVolume(SoundManager.volume);

   display.setSoftKeys(-1, (byte) -1, 23,
     (byte) 64);
  }

  else if (StatusLog.check(64))

   changeState((short) 12, (short) 3);

  else if (StatusLog.check(14)) {

   if (GameState.pendingVolume > 0) {
    GameState.pendingVolume--;
    SlotManager.setFrame(61, GameState.pendingVolume);
    if (GameState.pendingVolume == SoundManager.volume)

     display.setSoftKeys(-1, (byte) -1, 23,
       (byte) 64);
    else if (GameState.pendingVolume == SoundManager.volume - 1)
     display.setSoftKeys(33,
       (byte) 63, 23, (byte) 64);
   }
  }

  else if (StatusLog.check(15)) {

   if (GameState.pendingVolume < Assets.count(61) - 1) {
    GameState.pendingVolume++;
    SlotManager.setFrame(61, GameState.pendingVolume);
    if (GameState.pendingVolume == SoundManager.volume)

     display.setSoftKeys(-1, (byte) -1, 23,
       (byte) 64);
    else if (GameState.pendingVolume == SoundManager.volume + 1)
     display.setSoftKeys(33,
       (byte) 63, 23, (byte) 64);
   }
  }
 }

 public final void enterRankingPage() {

  // pendingDialog 93 is set and group 62 plays its default.
  GameState.pendingDialog = 93;

  SlotManager.showDefaultGroup((byte) 62, false, true);

  display.setSoftKeys(-1, (byte) -1, 23,
    (byte) 64);
 }

 public final void handleRankingPage() {

  // Event 64 unlocks group 62 running in reverse.
  if (StatusLog.check(64)) {

   SlotManager.setDirection(SlotManager.indexOf(62), true);

   SlotManager.setLocked(SlotManager.indexOf(62), false);
  }
 }

 public final void enterRanking() {

  SoundManager.stop();

  // rankScore is recomputed on every entry.
  GameState.rank = GameEngine.rankScore();

  // rankingSelection starts at 3, or at 4 coming from state 21 and at 5 coming from state 24 when
  // rankingAvailable is set; frames 4 and 5 are shown locked.
  if (lastState == 29) {

   SlotManager.showFrame((byte) 63, 3);

   GameState.rankingSelection = 3;

   display.setSoftKeys(24, (byte) 63, 23,
     (byte) 64);
  }

  else if (lastState == 21) {
   if (GameState.rankingAvailable) {

    SlotManager.setLocked(SlotManager.showFrame((byte) 63, 4), true);

    GameState.rankingSelection = 4;

    display.setSoftKeys(24, (byte) 63, 23,
      (byte) 64);
   }

   else {

    SlotManager.showDefaultGroup((byte) 63, false, true);

    GameState.rankingSelection = 3;

    display.setSoftKeys(24, (byte) 63, 27,
      (byte) 64);
   }
  }

  else if (lastState == 24) {
   if (GameState.rankingAvailable) {

    SlotManager.setLocked(SlotManager.showFrame((byte) 63, 5), true);

    GameState.rankingSelection = 5;

    display.setSoftKeys(24, (byte) 63, 23,
      (byte) 64);
   }

   else {

    SlotManager.showDefaultGroup((byte) 63, false, true);

    GameState.rankingSelection = 3;

    display.setSoftKeys(24, (byte) 63, 27,
      (byte) 64);
   }
  }

  else {

   SlotManager.showDefaultGroup((byte) 63, false, true);

   GameState.rankingSelection = 3;

   display.setSoftKeys(24, (byte) 63, 27,
     (byte) 64);
  }
 }

 public final void handleRankingSelect() {

  // Each event 89 flips element rankingCursor between index 0 and 1; after the fourth tick the
  // selected state opens and the count resets to 0.
  if (StatusLog.check(89)) {

   ((Sprite) Display.getElement(63,
     GameState.rankingCursor)).setIndex(173,
     ++GameState.blinkCount % 2, true);
   if (GameState.blinkCount == 4) {
    switch (GameState.rankingSelection) {
     case 4:

      changeState((short) 21, (short) 3);
      break;
     case 5:

      changeState((short) 24, (short) 3);
      break;
    }
    GameState.blinkCount = 0;
   }

  } else if (StatusLog.check(63)) {

   // Selection 3 opens state 29, while 4 and 5 start the repeating 300 ms event 89 timer and turn
   // the flash on.
   switch (GameState.rankingSelection) {
    case 3:

     changeState((short) 29, (short) 4);
     break;
    case 4:
    case 5:

     Timers
       .start(Timers
         .create(300, 89, true));
     Display.setFlash(true);
     break;
   }
  }

  else if (StatusLog.check(64))

   changeState((short) 7, (short) 3);

  else if (StatusLog.check(12)) {
   // Events 12 to 15 move the choice: 12 goes from 5 to 3, 13 from 3 or 4 to 5, 15 from 4 to 3 and
   // 14 from 3 or 5 to 4; other moves do nothing.
   if (GameState.rankingSelection == 5) {
    GameState.rankingSelection = 3;
    SlotManager.setFrame(63, GameState.rankingSelection);
   }
  } else if (StatusLog.check(13)) {
   if (GameState.rankingSelection == 4 || GameState.rankingSelection == 3) {
    GameState.rankingSelection = 5;
    SlotManager.setFrame(63, GameState.rankingSelection);
   }
  } else if (StatusLog.check(15)) {
   if (GameState.rankingSelection == 4) {
    GameState.rankingSelection = 3;
    SlotManager.setFrame(63, GameState.rankingSelection);
   }
  } else if (StatusLog.check(14)) {
   if (GameState.rankingSelection == 5 || GameState.rankingSelection == 3) {
    GameState.rankingSelection = 4;
    SlotManager.setFrame(63, GameState.rankingSelection);
   }
  }
 }

 public final void enterArchiveSms() {

  SoundManager.stop();

  // Group 44 is shown locked at frame 1.
  SlotManager.setLocked(SlotManager.showFrame((byte) 44, 1), true);

  display.setSoftKeys(-1, (byte) -1, 23,
    (byte) 64);
 }

 public final void handleArchiveSms() {

  // Same key rules as handleTipSms: the confirm key follows the caret position and whether the
  // field holds characters.
  if (Display.caret.position == -1
    && GameState.textField.getChars().length > 0) {

   display.setSoftKeys(31, (byte) 63, 23,
     (byte) 64);
  }

  if (Display.caret.position != -1
    && GameState.textField.getChars().length == 0) {

   display.setSoftKeys(-1, (byte) -1, 23,
     (byte) 64);
  }

  // Event 63 opens a simple type 9 dialog on text 47, and event 64 returns to state 19.
  if (StatusLog.check(63)) {

   showDialog((byte) 9, 47, true);
  }

  else if (StatusLog.check(64)) {

   changeState((short) 19, (short) 4);
  }
 }

 /**
  * This saves the caret, the input log, the active group mask and the timer mask, then freezes
  * everything underneath. savedGroupMasks and savedTimerMasks hold two entries, so no more than two pushes
  * may be open at once. Each push must be matched by exactly one popScreen.
  */
 public final static void pushScreen(boolean grayBackground) {

  // The arrays are created on the first push, with saveDepth starting at 0.
  if (savedGroupMasks == null) {
   savedGroupMasks = new int[2];
   savedTimerMasks = new int[2];
   saveDepth = 0;
  }

  // The caret and input log are saved, then keys, events and pending input are cleared, so the
  // overlay starts with no input.
  Display.caret.save();
  StatusLog.saveState();
  StatusLog.clearKeys();
  StatusLog.clearEvents();
  StatusLog.clearPending();

  savedGroupMasks[saveDepth] = SlotManager.activeMask;

  // Only the first gray push builds the background; backgroundDepth records its depth so that only
  // the matching pop removes it.
  if (grayBackground && GameState.backgroundDepth == -1) {
   // grayed copies of the upper and lower halves of the current screen
   Drawable upper = createGrayBackground((short) 0);
   Drawable lower = createGrayBackground((short) 103);
   Display.pushBackground(upper);
   Display.pushBackground(lower);
   Display.backgroundLayer = SlotManager.groupCount - 1;
   GameState.backgroundDepth = saveDepth;
  }
  // Every group whose bit is clear in the saved mask is locked.
  for (int i = 0; i < SlotManager.groupCount; i++)
   if ((savedGroupMasks[saveDepth] & (1 << i)) == 0) {
    SlotManager.setLocked(i, true);
   }

  savedTimerMasks[saveDepth] = Timers
      .getActiveMask();

  // All timers get offsetAll(-1000) once their mask is saved.
  Timers.offsetAll(-1000);

  saveDepth++;
 }

 public final static void popScreen(boolean grayBackground) {

  // A pop without an open push does nothing.
  if (saveDepth - 1 < 0)
   return;

  // The two gray halves are removed only when popping the depth that pushed them and the caller
  // asks for the gray background.
  if (grayBackground && saveDepth - 1 == GameState.backgroundDepth) {
   Display.popBackground();
   Display.popBackground();

   GameState.backgroundDepth = -1;
  }

  // Memory is collected with a 30 ms pause before the groups that pushScreen locked are unlocked
  // again.
  System.gc();
  try {
   Thread.sleep(30L);
  } catch (Exception e) {
   e.printStackTrace();
  }

  saveDepth--;
  for (int i = 0; i < SlotManager.groupCount; i++)
   if ((savedGroupMasks[saveDepth] & (1 << i)) == 0) {
    SlotManager.setLocked(i, false);
   }

  // Input is cleared before the saved log is restored, so keys pressed in the overlay do not reach
  // the screen below.
  Display.caret.restore();
  StatusLog.clearKeys();
  StatusLog.clearEvents();
  StatusLog.clearPending();
  StatusLog.restoreState();

  // Each of timers 0 to 19 whose bit is clear in the saved mask is started.
  for (int i = 0; i < 20; i++)

   if ((savedTimerMasks[saveDepth] & (1 << i)) == 0)

    Timers.start(i);
 }

 /**
  * The shorter overloads default to returning to the current state, no timer, not simple, and
  * layer 5 unless given.
  */
 public final void showDialog(byte type, int dialogId) {
  showDialog(type, dialogId, currentState,
    false, false, 5);
 }

 public final void showDialog(byte type, int dialogId,
   short returnTarget, boolean timed) {
  showDialog(type, dialogId, returnTarget,
    timed, false, 5);
 }

 public final void showDialog(byte type, int dialogId, boolean simple) {
  showDialog(type, dialogId, currentState,
    false, simple, 5);
 }

 public final void showDialog(byte type, int dialogId, boolean simple,
   int layer) {
  showDialog(type, dialogId, currentState,
    false, simple, layer);
 }

 /**
  * Every dialog passes through here. The open dialog, if there is one, is written back to its slot
  * first. The new dialog is then packed into the next slot and state 15 is requested; enterDialog
  * later moves stackTop onto that slot. With two slots, only one dialog can sit beneath another.
  */
 public final void showDialog(byte type, int dialogId,
   short returnTarget, boolean timed, boolean simple,
   int layer) {

  // The open dialog's live fields are saved first, because loading the new one will overwrite them
  // in GameState.
  storeDialogState();

  // A new array replaces whatever the next slot held before.
  dialogStack[stackTop + 1] = new int[2];

  // Example: type 9, return state 7, bit 7 clear, bit 6 set and layer 4 pack to 0x09000744. Bit 7
  // is read back as dialogTimed and bit 6 as dialogSimple. So timed starts the 2000 ms timer in
  // enterDialog, and simple makes the dialog use group 1. A return target of -1 fills bits 8-23
  // with 0xFFFF, and the short cast in loadDialogState turns that back into -1.
  dialogStack[stackTop + 1][0] = dialogId;
  // type in bits 24-31, return state in 8-23, two flags in 7 and 6, layer in 0-5
  dialogStack[stackTop + 1][1] = (type << 24) & 0xFF000000
    | (returnTarget << 8) & 0xFFFF00
    | (timed ? 1 : 0) << 7 & 0xFF
    | (simple ? 1 : 0) << 6 & 0xFF
    | layer & 0x3F;

  // When currentState is not yet 15 right after the request, transitioning is set to false.
  changeState((short) 15, (short) 4);
  if (currentState != 15)
   transitioning = false;
 }

 /**
  * Unpacks the slot at stackTop using the layout from showDialog; the & 0xFF and & 0xFFFF after
  * each shift remove the sign bits that the arithmetic shift brings in from the top byte.
  */
 public final void loadDialogState() {
  GameState.dialogTextId = dialogStack[stackTop][0];
  int encoded = dialogStack[stackTop][1];
  GameState.dialogType = (byte) ((encoded & 0xFF000000) >> 24 & 0xFF);
  GameState.dialogReturnState = (short) ((encoded & 0xFFFF00) >> 8 & 0xFFFF);
  GameState.dialogTimed = (encoded >> 7 & 1) == 1;
  GameState.dialogSimple = (encoded >> 6 & 1) == 1;
  GameState.dialogLayer = encoded & 0x3F;
 }

 /**
  * With no open dialog (stackTop -1) there is nothing to keep. Otherwise the live GameState dialog
  * fields, which handlers may have changed since they were loaded, are packed back into their slot
  * so leaveDialog can restore them when a nested dialog closes.
  */
 public final void storeDialogState() {
  if (stackTop < 0)
   return;
  // A fresh array replaces the slot's contents.
  dialogStack[stackTop] = new int[2];
  dialogStack[stackTop][0] = GameState.dialogTextId;

  int encoded = (GameState.dialogType << 24) & 0xFF000000
    | (GameState.dialogReturnState << 8) & 0xFFFF00
    | (GameState.dialogTimed ? 1 : 0) << 7 & 0xFF
    | (GameState.dialogSimple ? 1 : 0) << 6 & 0xFF
    | GameState.dialogLayer & 0x3F;
  dialogStack[stackTop][1] = encoded;
 }

 public final boolean isPauseAllowed() {
  // Pause is refused while state 9 or 36 is current or being entered. State 3 is judged by
  // previousState, and state 1 is the only one the switch refuses.
  if (this.currentState != 9 && this.currentState != 36
    && (!StatusLog.check(42) || nextState != 36 && nextState != 9)) {
   short state;
   if ((state = this.currentState) == 3)
    state = previousState;
   switch (state) {
    case 1:
     return false;
    default:
     return true;
   }
  }
  return false;
 }

 public final void requestPause() {
  // During state 3, or while event 42 is set, the request is stored in pauseRequested for the run
  // loop to retry.
  if (currentState != 3 && !StatusLog.check(42)) {
   // pausedState is where handlePause later returns.
   GameState.pausedState = currentState;
   changeState((short) 36, (short) 4);
   transitioning = false;
   return;
  }
  GameState.pauseRequested = true;
 }

 public final void requestMenu() {
  if (currentState != 3 && !StatusLog.check(42)) {
   // The popup's menu and cursor are fixed here; menuOriginState later decides whether
   // leaveInGameMenu resumes the music.
   GameState.popupId = getMenuType();
   GameState.popupIndex = 0;
   GameState.menuOriginState = currentState;
   changeState((short) 9, (short) 4);
   transitioning = false;
   return;
  }
  GameState.menuRequested = true;
 }

 /**
  * Saves the progress that belongs to the current state before calling requestMenu. In state 15
  * the dialog's type and text choose which state to save, and those paths call requestMenu and
  * return from inside the switch.
  */
 public final void handleInterrupt() {
  switch (CMIDlet.screen.currentState) {
   case 13:
    saveProgress((short) 13);
    break;
   case 15:
    switch (GameState.dialogType) {
     case 9:
     case 10:
     case 11:
      switch (GameState.dialogTextId) {
       case 76:
       case 85:
       case 86:
       case 87:
       case 89:
       case 90:
       case 91:
       case 97:
        saveProgress((short) 23);
        requestMenu();
        return;
       case 96:
        saveProgress((short) 13);
        requestMenu();
        return;
       default:
        requestMenu();
        return;
      }
     default:
      requestMenu();
      return;
    }
   case 20:
    saveProgress((short) 20);
    break;
   case 22:
    saveProgress((short) 22);
    break;
   case 23:
    saveProgress((short) 23);
    break;
   default:
    break;
  }
  requestMenu();
 }

 public final boolean canOpenMenu() {
  // Refused while state 9 or 36 is current or being entered, or while a popup is open. In state
  // 15, types 2 to 6 allow it, type 9 refuses for the listed texts, and other types are judged by
  // their return state; state 3 is judged by previousState.
  if (this.currentState != 9 && this.currentState != 36 && GameState.popupId == -1
    && (!StatusLog.check(42) || nextState != 36 && nextState != 9)) {
   short state;
   if ((state = this.currentState) == 3)
    state = previousState;
   if (this.currentState == 15) {
    switch (GameState.dialogType) {
     case 2:
     case 3:
     case 4:
     case 5:
     case 6:
      return true;
     case 9:
      switch (GameState.dialogTextId) {
       case 2:
       case 92:
       case 93:
       case 98:
       case 111:
       case 112:
       case 113:
       case 114:
        return false;
       default:
        return true;
      }
     default:
      state = GameState.dialogReturnState;
      break;
    }
   }
   switch (state) {
    case 1:
    case 2:
    case 3:
    case 5:
    case 6:
    case 7:
    case 8:
    case 10:
    case 11:
    case 12:
    case 14:
    case 16:
    case 17:
    case 25:
    case 27:
    case 33:
    case 35:
     return false;
    default:
     return true;
   }
  }
  return false;
 }

 public final byte getMenuType() {
  // Returns 8 only for states 13 and 23, directly or as a dialog's return state, when the dialog
  // text is not 76 and neither group 33 nor group 57 is shown; every other case returns 7.
  short state = this.currentState;
  if (this.currentState == 15)
   state = GameState.dialogReturnState;
  switch (state) {
   case 13:
   case 23:
    if (this.currentState == 15 && GameState.dialogTextId == 76)
     return 7;
    if (!SlotManager.isShown((byte) 33) && !SlotManager.isShown((byte) 57))
     return 8;
    return 7;
   default:
    return 7;
  }
 }

 /**
  * GameRecordStore.volume and SoundManager.volume move together, but only the first is checked
  * against the bounds.
  */
 public final void scrollVolumePrompt() {
  // Example: volume 3 with event 14 becomes 2, track 6 follows, and group 6 is shown at
  // volumeFrames[2].
  if (StatusLog.check(14)) {
   if (GameRecordStore.volume > 0) {
    GameRecordStore.volume--;
    SoundManager.volume--;
    SoundManager.setTrackVolume(6, SoundManager.volume);
    SlotManager.showGroup((byte) 6, GameData.volumeFrames[SoundManager.volume], false, true);
    return;
   }
  } else if (StatusLog.check(15) && GameRecordStore.volume < SoundManager.volumeSteps.length - 1) {
   GameRecordStore.volume++;
   SoundManager.volume++;
   SoundManager.setTrackVolume(6, SoundManager.volume);
   SlotManager.showGroup((byte) 5, 0, false, true);
  }
 }

 /**
  * Days 0 to 30 are shown through a window of seven entries, where day = dayCursor + dayOffset
  * and the cursor runs from 0 to 6. Entry dayListStart + k shows day offset + k.
  * In animation 84, frame 1 marks the cursor, frame 0 an unlocked day (up to dayIndex) and
  * frame 2 a locked one.
  */
 public final void scrollDays() {
  // Both directions are checked, so a pass with 14 and 15 both set moves back and then forward.
  if (!StatusLog.check(14) && !StatusLog.check(15))
   return;
  if (StatusLog.check(14)) {
   if (GameState.dayCursor + GameState.dayOffset == 0)
    return;
   if (GameState.dayCursor != 0) {
    GameState.dayCursor--;
    ((Sprite) Display.getElement(45, GameState.dayListStart + GameState.dayCursor)).setIndex(84, 1, false);
    // Example: cursor 3, offset 0 and dayIndex 2; event 14 moves the cursor to 2, and the entry it
    // left, day 3, gets frame 2 because 3 is greater than 2.
    int frame = GameState.dayCursor + GameState.dayOffset + 1 <= GameRecordStore.dayIndex ? 0 : 2;
    ((Sprite) Display.getElement(45, GameState.dayListStart + GameState.dayCursor + 1)).setIndex(84, frame, false);
   } else {
    // At the left edge the window moves instead of the cursor. Entries 6 down to 2 copy their left
    // neighbour's frame, working from the right end so no frame is overwritten before it is read.
    // Entry 1 gets the day that was under the cursor, and entry 0 keeps the cursor frame.
    GameState.dayOffset--;
    // shift the visible entries one place down
    int i = 7;
    while (--i > 1) {
     ((Sprite) Display.getElement(45, GameState.dayListStart + i)).setIndex(84,
       ((Sprite) Display.getElement(45, GameState.dayListStart + i - 1)).frameIndex, false);
    }
    int frame = GameState.dayCursor + GameState.dayOffset + 1 <= GameRecordStore.dayIndex ? 0 : 2;
    ((Sprite) Display.getElement(45, GameState.dayListStart + 1)).setIndex(84, frame, false);
   }
  }
  if (StatusLog.check(15)) {
   if (GameState.dayCursor + GameState.dayOffset == 30)
    return;
   if (GameState.dayCursor < 6) {
    GameState.dayCursor++;
    ((Sprite) Display.getElement(45, GameState.dayListStart + GameState.dayCursor)).setIndex(84, 1, false);
    int frame = GameState.dayCursor + GameState.dayOffset - 1 <= GameRecordStore.dayIndex ? 0 : 2;
    ((Sprite) Display.getElement(45, GameState.dayListStart + GameState.dayCursor - 1)).setIndex(84, frame, false);
   } else {
    // This mirrors the left edge. Entries 0 to 4 copy their right neighbour, entry 5 gets the
    // day that was under the cursor, and entry 6 keeps the cursor frame.
    GameState.dayOffset++;
    // shift the visible entries one place up
    for (int i = 0; i < 5; i++) {
     ((Sprite) Display.getElement(45, GameState.dayListStart + i)).setIndex(84,
       ((Sprite) Display.getElement(45, GameState.dayListStart + i + 1)).frameIndex, false);
    }
    int frame = GameState.dayCursor + GameState.dayOffset - 1 <= GameRecordStore.dayIndex ? 0 : 2;
    ((Sprite) Display.getElement(45, GameState.dayListStart + GameState.dayCursor - 1)).setIndex(84, frame, false);
   }
  }
  Drawable prevArrow = Display.getElement(45, GameState.leftArrowId);
  Drawable nextArrow = Display.getElement(45, GameState.rightArrowId);
  prevArrow.setVisible(GameState.dayCursor + GameState.dayOffset != 0);
  nextArrow.setVisible(GameState.dayCursor + GameState.dayOffset != 30);
  int textId;
  // A locked day shows text 67 and offers no confirm key. Unlocked day n shows text 396 + 2n;
  // for example, day 9 uses 414.
  if (GameState.dayCursor + GameState.dayOffset > GameRecordStore.dayIndex) {
   textId = 67;
   display.setSoftKeys(-1, (byte) -1, 23, (byte) 64);
  } else {
   textId = 396 + 2 * (GameState.dayCursor + GameState.dayOffset);
   display.setSoftKeys(51, (byte) 63, 23, (byte) 64);
  }
  ((Label) Display.getElement(44, 0)).setTextId(textId);
  Drawable slider = Display.getElement(45, GameState.sliderId);
  Drawable track = Display.getElement(45, GameState.trackId);
  Drawable marker = Display.getElement(45, GameState.markerId);
  Sprite cap = (Sprite) Display.getElement(45, GameState.capId);
  // The slider position is proportional: with a track width of 120, day 15 gives x = 60. The
  // marker is then centred on the slider.
  slider.moveTo(track.bounds.width() * (GameState.dayCursor + GameState.dayOffset) / 30, slider.bounds.top);
  // At day 30, and when stepping back to day 29, the cap element's coded index is replaced.
  if (GameState.dayCursor + GameState.dayOffset == 30) {
   cap.setCodedIndex(131248, false);
  } else if (GameState.dayCursor + GameState.dayOffset == 29 && StatusLog.check(14)) {
   cap.setCodedIndex(196784, false);
  }
  marker.moveTo(slider.bounds.left - marker.bounds.width() / 2, marker.bounds.top);
 }

 public final void scrollMenu(byte groupId) {
  // changed is set only for the main menu group, 12 + mode, whose row layers from menuGroups are
  // swapped: the old row's layer is hidden before moving and the new one shown afterwards.
  int changed = 0;
  if (StatusLog.check(12)) {
   if (groupId == 12 + GameState.mode) {
    changed = 1;
    SlotManager.hide(GameData.menuGroups[GameState.menuId][GameState.menuIndex]);
   }
   if (GameState.menuIndex > 0) {
    SlotManager.setFrame(groupId, --GameState.menuIndex);
   } else {
    // Example: with five rows at row 0, event 12 wraps to row 4 and unlocks the group running in
    // reverse instead of setting a frame.
    GameState.menuIndex = (byte) (Assets.count(groupId) - 1);
    wrapped = true;
    SlotManager.setDirection(SlotManager.indexOf(groupId), false);
    SlotManager.setLocked(SlotManager.indexOf(groupId), false);
   }
  } else if (StatusLog.check(13)) {
   if (groupId == 12 + GameState.mode) {
    changed = 1;
    SlotManager.hide(GameData.menuGroups[GameState.menuId][GameState.menuIndex]);
   }
   if (GameState.menuIndex < Assets.count(groupId) - 1) {
    SlotManager.setFrame(groupId, ++GameState.menuIndex);
   } else {
    GameState.menuIndex = 0;
    wrapped = true;
    SlotManager.setDirection(SlotManager.indexOf(groupId), true);
    SlotManager.setLocked(SlotManager.indexOf(groupId), false);
   }
  }
  if (changed != 0) {
   SlotManager.showLayer(GameData.menuGroups[GameState.menuId][GameState.menuIndex], 0, 0, false);
  }
 }

 public final void updateLinks() {
  int found = 0;
  for (int i = 0; i < appProperties.length; i++) {
   // Property names come from strings 56 to 58, one per entry.
   appProperties[i] = CMIDlet.midlet.getAppProperty(Assets.getString(56 + i));
   if (appProperties[i] != null) {
    found++;
   }
  }
  // With no links, linksAvailable is cleared and nothing else changes; with one, both arrows are
  // hidden and events 14 and 15 are ignored.
  if (found == 0) {
   GameState.linksAvailable = false;
   return;
  }
  GameState.linksAvailable = true;
  GameState.linkSupported = isLinkSupported();
  if (found == 1) {
   GameState.showPrevLink = false;
   GameState.showNextLink = false;
   return;
  }
  if (!StatusLog.check(14) && !StatusLog.check(15))
   return;
  // With two or more links, events 14 and 15 step linkIndex cyclically and skip null entries.
  // Example: links A, null, C at index 0; event 15 moves to 1, finds null and moves on to 2. The
  // loops end because at least two entries are present.
  if (StatusLog.check(14)) {
   if (GameState.linkIndex > 0) {
    GameState.linkIndex--;
   } else {
    GameState.linkIndex = appProperties.length - 1;
   }
   while (appProperties[GameState.linkIndex] == null) {
    if (GameState.linkIndex > 0) {
     GameState.linkIndex--;
     continue;
    }
    GameState.linkIndex = appProperties.length - 1;
   }
  } else if (StatusLog.check(15)) {
   if (GameState.linkIndex < appProperties.length - 1) {
    GameState.linkIndex++;
   } else {
    GameState.linkIndex = 0;
   }
   while (appProperties[GameState.linkIndex] == null) {
    if (GameState.linkIndex < appProperties.length - 1) {
     GameState.linkIndex++;
     continue;
    }
    GameState.linkIndex = 0;
   }
  }
  // Group 20 is sent to its last frame after a move.
  SlotManager.setFrame(20, Assets.count(20) - 1);
 }

 private final boolean isLinkSupported() {
  // A null platform property matches nothing and returns true; otherwise the first prefix match
  // sets linkSupported to false and returns false.
  String property = System.getProperty("microedition.platform");
  for (int i = 0; i < GameData.unsupportedPlatforms.length; i++) {
   if (property != null && property.startsWith(GameData.unsupportedPlatforms[i])) {
    GameState.linkSupported = false;
    return false;
   }
  }
  return true;
 }

 private final void updateMiniGame() {
  // Event 83 ends a round, and the label shows the number of the round that ended. The walk's game
  // stops after 3 rounds and training after 10; otherwise the next round starts. The average is the
  // total divided by the round count, and a higher average than the stored best is saved.
  if (StatusLog.check(83)) {
   // Unlocks group 34 and puts the round number in its label.
   SlotManager.setLocked(SlotManager.indexOf(34), false);
   ((Label) Display.getElement(34, 1)).setText(Decoder.encode("" + GameEngine.level));
   GameEngine.percentTotal += GameEngine.computeProgress();
   GameEngine.endGame();
   if (GameEngine.fromWalk && GameEngine.level == 3) {
    saveProgress((short) 13);
    GameEngine.percentTotal /= GameEngine.level;
    showDialog((byte) 11, 69, true);
    return;
   }
   if (!GameEngine.fromWalk && GameEngine.level == 10) {
    GameState.pendingDialog = -1;
    saveProgress((short) 13);
    GameEngine.percentTotal /= GameEngine.level;
    if (GameRecordStore.bestAverage < GameEngine.percentTotal) {
     GameRecordStore.bestAverage = (byte) GameEngine.percentTotal;
     GameRecordStore.saveRecords();
    }
    showDialog((byte) 11, 73, true);
    return;
   }
   GameEngine.startGame();
   return;
  }
  // Once gameOver is set, key handling stops until event 83 ends the round.
  if (GameEngine.gameOver)
   return;
  if (StatusLog.check(14)) {
   // The drop delay shortens by 100 ms per round: round 1 gives 1000 ms, round 5 gives 600 and
   // round 10 gives 100. Event 13 sets 100 ms directly, and events 63 or 18 turn the piece.
   Timers.setDelay(GameEngine.dropTimer, 1000 - (GameEngine.level - 1) * 100);
   GameEngine.currentPiece.moveSideways(GameEngine.grid, false);
  } else if (StatusLog.check(15)) {
   Timers.setDelay(GameEngine.dropTimer, 1000 - (GameEngine.level - 1) * 100);
   GameEngine.currentPiece.moveSideways(GameEngine.grid, true);
  } else if (StatusLog.check(12)) {
   Timers.setDelay(GameEngine.dropTimer, 1000 - (GameEngine.level - 1) * 100);
  } else if (!StatusLog.check(63) && !StatusLog.check(18)) {
   if (StatusLog.check(13)) {
    Timers.setDelay(GameEngine.dropTimer, 100);
   }
  } else {
   Timers.setDelay(GameEngine.dropTimer, 1000 - (GameEngine.level - 1) * 100);
   GameEngine.currentPiece.rotate(GameEngine.grid);
  }
  // When advanceGame returns false, the delay goes back to the round's normal speed and the
  // progress label is refreshed.
  if (!GameEngine.advanceGame()) {
   Timers.setDelay(GameEngine.dropTimer, 1000 - (GameEngine.level - 1) * 100);
   ((Label) Display.getElement(34, 0)).setText(Decoder.encode(GameEngine.computeProgress() + "%"));
  }
  if (GameEngine.gameOver) {
   // On game over the drop timer is configured with 2000 and event 83 and started again; event 83
   // is what the first branch of this method handles.
   Timers.configure(GameEngine.dropTimer, 2000, 83, 0);
   Timers.start(GameEngine.dropTimer);
  }
 }

 /**
  * Day n uses text entry 396 + 2n. The entry after it holds a byte stored one higher than its
  * value, which getDayValue subtracts.
  */
 public final int getDayTextId(int day) {
  // Example: day 9 gives 396 + 18 = 414.
  return 396 + 2 * day;
 }

 public final byte getDayValue(int day) {
  return (byte) (Assets.getTextBytes(396 + 2 * day + 1)[0] - 1);
 }

 /**
  * Paints the whole screen into grayBuffer, copies 103 rows starting at top, converts them to gray
  * and returns them as a Sprite placed at x 0 and y top.
  */
 public static final Drawable createGrayBackground(short top) {
  grayBuffer = Image.createImage(Display.WIDTH, 206);
  CMIDlet.canvas.syncFrame();
  CMIDlet.canvas.paint(grayBuffer.getGraphics());
  // 18128 is 176 × 103, one int per pixel of the 103-row strip at the width given in the
  // captureScreen comment.
  int[] pixels = new int[18128];
  grayBuffer.getRGB(pixels, 0, Display.WIDTH, 0, top, Display.WIDTH, 103);
  // The full-screen image is released and memory collected before the gray pixels are computed.
  grayBuffer = null;
  System.gc();
  try {
   Thread.sleep(20L);
  } catch (InterruptedException e) {
   e.printStackTrace();
  }
  for (int i = 0; i < pixels.length; i++) {
   // weighted luminance of the red, green and blue channels
   int gray = ((pixels[i] >> 16 & 0xff) * 3 / 10 + (pixels[i] >> 8 & 0xff) * 59 / 100 + (pixels[i] & 0xff) * 11 / 100)
     % 256;
   // Example: white, 255 in each channel, gives 76 + 150 + 28 = 254, stored as opaque gray 254.
   pixels[i] = 0xff000000 | gray << 16 | gray << 8 | gray;
  }
  Image image = Image.createRGBImage(pixels, Display.WIDTH, 103, false);
  System.gc();
  try {
   Thread.sleep(20L);
  } catch (InterruptedException e) {
   e.printStackTrace();
  }
  return new Sprite((short) 0, top, image, (byte) -1, (byte) 0);
 }

 /**
  * Copies the engine values for the given state into GameRecordStore and then saves the records in
  * every case, including states that copy nothing.
  */
 public final void saveProgress(short state) {
  switch (state) {
   case 13:
    GameEngine.saveGame(GameEngine.fromWalk ? 0 : 1);
    break;
   case 20:
    if (GameEngine.stage > 0) {
     // The offset is stored minus 124 and loadProgress adds the 124 back; an offset of 130 is
     // stored as 6. When stage is 0, nothing is copied and the earlier record is kept.
     GameRecordStore.stageOffset = (short) (GameEngine.recordOffset - 124);
     GameRecordStore.stage = (byte) GameEngine.stage;
     GameRecordStore.walkPoints = (byte) GameEngine.walkPoints;
     GameRecordStore.stageFlags = GameEngine.stageFlags;
    }
    break;
   case 22:
    // Layout progress is stored only once at least one step has been played.
    if (GameEngine.layoutStep > 0) {
     GameRecordStore.layoutStep = (byte) GameEngine.layoutStep;
     // The byte cast keeps only the low 8 bits of total before it is widened to short.
     GameRecordStore.layoutTotal = (short) (byte) GameEngine.total;
    }
    break;
   case 23:
    // Frame slot 0 is used in hard mode and slot 1 otherwise, matching loadProgress.
    GameEngine.saveFrame(GameEngine.hardMode ? 0 : 1);
    break;
   case 26:
    for (int i = 0; i < 32; i++) {
     GameRecordStore.flags[i] = GameEngine.toggles[i];
    }
    break;
   default:
    break;
  }
  GameRecordStore.saveRecords();
 }

 /**
  * Reverses saveProgress; states 20 and 22 also rebuild the engine's read positions from the text
  * data.
  */
 public final void loadProgress(short state) {
  switch (state) {
   case 13:
    GameEngine.loadGame(GameEngine.fromWalk ? 0 : 1);
    break;
   case 20:
    GameEngine.recordOffset = GameRecordStore.stageOffset + 124;
    GameEngine.stage = GameRecordStore.stage;
    GameEngine.walkPoints = GameRecordStore.walkPoints;
    GameEngine.itemIndex = 0;
    // maxIndex is one less than the number that was parsed.
    GameEngine.maxIndex = BitReader.readValue(Assets.getTextBytes(GameEngine.recordOffset + 1)) - 1;
    GameEngine.itemCount = BitReader.readValue(Assets.getTextBytes(GameEngine.recordOffset + 2));
    GameEngine.stageFlags = GameRecordStore.stageFlags;
    return;
   case 22:
    {
     GameEngine.layoutStep = GameRecordStore.layoutStep;
     // If layoutChoices[1] is negative, layoutChoices[0] is used instead. Any category other than
     // 0, 1 or 2 falls back to offset 562.
     GameEngine.layoutChoice = GameRecordStore.layoutChoices[1] < 0 ? GameRecordStore.layoutChoices[0] : GameRecordStore.layoutChoices[1];
     GameEngine.total = GameRecordStore.layoutTotal;
     switch (GameEngine.layoutChoice) {
      case 0:
       GameEngine.layoutOffset = 562;
       break;
      case 1:
       GameEngine.layoutOffset = 758;
       break;
      case 2:
       GameEngine.layoutOffset = 914;
       break;
      default:
       GameEngine.layoutOffset = 562;
       break;
     }
     // skip the questions already played
     for (int i = 0; i < GameEngine.layoutStep; i++) {
      // Each played step skips 3 + 2 * n entries, where n is read at offset + 2; a step with n = 4
      // advances the offset by 11.
      GameEngine.layoutOffset += 3 + 2 * BitReader.readValue(Assets.getTextBytes(GameEngine.layoutOffset + 2));
     }
     GameEngine.layoutSubStep = 0;
     // The sub-step counter restarts at 0, and the count for the current step is read at its
     // offset + 2.
     GameEngine.layoutSubCount = BitReader.readValue(Assets.getTextBytes(GameEngine.layoutOffset + 2));
     return;
    }
   case 23:
    GameEngine.resetRound();
    GameEngine.loadFrame(GameEngine.hardMode ? 0 : 1);
    return;
   case 26:
    for (int i = 0; i < 32; i++) {
     GameEngine.toggles[i] = GameRecordStore.flags[i];
    }
    return;
   default:
    break;
  }
 }

 public final boolean isMenuAllowed() {
  // States 16 and 33 refuse, state 23 allows it only while group 57 is shown, and every other
  // state allows it.
  switch (currentState) {
   case 16:
   case 33:
    return false;
   case 23:
    if (SlotManager.isShown((byte) 57)) {
     return true;
    }
    return false;
   default:
    return true;
  }
 }
}
