/**
 * The state machine under GameScreen. changeState(state, kind) asks for a state: kind 4 goes there
 * directly, kind 3 (and 1 at start-up) passes through that loading state first, which loads what
 * the target needs and then calls completeLoad. The switch itself happens in GameScreen.run on
 * event 42, which enters the new state; returnTo goes back to a state under an overlay without
 * entering it again. Each state has an enter and an update method, and states 9, 15 and 36, which
 * push the screen under them, a leave method.
 */
public abstract class ScreenBase {

    public short currentState;
    public short lastState;
    public short nextState;
    /**
     * Holds the kind of the last request. returnTo sets 4, which means no loading pass.
     */
    public short pendingState = 4;
    public short previousState;
    public boolean stateChanged;
    public boolean transitioning;
    public boolean enterPending;
    /** The state whose screen is up: entered last, or returned to. */
    private short shown;

    /**
     * Only records the request. The switch waits for event 42 in GameScreen.run.
     */
    public final void changeState(short state, short kind) {
        nextState = state;
        pendingState = kind;
        enterPending = true;
        // Every kind except 4 sets transitioning, so a transition frame is drawn.
        transitioning = kind != 4;
        StatusLog.raise(42);
    }

    /** Leaves the overlay now and goes back to the state under it. */
    public final void returnTo(short state) {
        // Runs the overlay's leave method before the state under it shows again. Only 9, 15 and 36
        // have one.
        leaveState(currentState);
        // Back on a dialog, its groups open again, as enterDialog shows them.
        if (state == 15 && GameState.dialogSimple)
            SlotManager.showDefaultGroup((byte) 1, false, true);
        else if (state == 15)
            SlotManager.showFrame((byte) 2, GameState.dialogType >= 9 ? 2 : 0);
        // shown records the state that is back up, so a later enterState does not leave it again.
        shown = state;
        stateChanged = true;
        nextState = state;
        pendingState = 4;
        // The state keeps its screen and is not entered again. stateChanged still lets its update
        // run once.
        enterPending = false;
        transitioning = false;
        StatusLog.raise(42);
    }

    /** The loading state has loaded its target: go there. */
    public final void completeLoad() {
        // Goes to previousState directly with kind 4, so the target does not pass through loading
        // a second time.
        changeState(previousState, (short) 4);
    }

    public final void drawTransition() {
        // Draws and flushes one full frame, then clears transitioning so the frame is drawn only
        // once.
        CMIDlet.canvas.render(null);
        CMIDlet.canvas.flushGraphics();
        transitioning = false;
    }

    public final void enterState() {
        GameScreen s = (GameScreen) this;
        if (shown == 15 && (currentState == 36 || currentState == 9))
            // The pause and the in-game menu stack on a dialog and go back to it. They show their
            // screens in its groups 2 and 1, over the grayed dialog; returnTo opens them again.
            SlotManager.hide(currentState == 36 ? 2 : 1);
        else if (shown != currentState) {
            // A new screen closes the dialogs and the in-game menu, with every screen they pushed.
            if (shown == 9 || shown == 15)
                GameState.unwindAll = true;
            // Only states 9, 15 and 36 do anything here. Other states are left without a call.
            leaveState(shown);
        }
        shown = currentState;
        // The new state's update runs at least once, also when no key or event comes.
        stateChanged = true;
        switch (currentState) {
            case 1: s.initGame(); break;
            case 2: s.enterVolumePrompt(); break;
            case 3: s.enterLoading(); break;
            case 5: s.enterTitle(); break;
            case 6: s.enterMainMenu(); break;
            case 7: s.enterGameMenu(); break;
            case 8: s.enterHelp(); break;
            case 9: s.enterInGameMenu(); break;
            case 10: s.enterAbout(); break;
            case 11: s.enterLinks(); break;
            case 12: s.enterOptions(); break;
            case 13: s.enterMiniGame(); break;
            case 14: s.enterDailyTip(); break;
            case 15: s.enterDialog(); break;
            case 16: s.enterTipSms(); break;
            case 17: s.enterInfoMenu(); break;
            case 18: s.enterInfoItems(); break;
            case 19: s.enterArchive(); break;
            case 20: s.enterStagedWalk(); break;
            case 21: s.enterResult(); break;
            case 22: s.enterLayoutWalk(); break;
            case 23: s.enterAnswerRounds(); break;
            case 24: s.enterSummary(); break;
            case 25: s.enterTrainingMenu(); break;
            case 26: s.enterChecklist(); break;
            case 27: s.enterVolume(); break;
            case 28: s.enterRanking(); break;
            case 29: s.enterRankingPage(); break;
            case 30: s.enterResultPicture(); break;
            case 31: s.enterChecklistResult(); break;
            case 32: s.enterChecklistPicture(); break;
            case 33: s.enterArchiveSms(); break;
            case 34: s.enterInfoPage(); break;
            case 36: s.enterPause(); break;
        }
    }

    private void leaveState(short state) {
        GameScreen s = (GameScreen) this;
        switch (state) {
            case 9: s.leaveInGameMenu(); break;
            case 15: s.leaveDialog(); break;
            case 36: s.leavePause(); break;
        }
    }

    public final void updateState() {
        GameScreen s = (GameScreen) this;
        // The loading states are polled every frame until they are done.
        stateChanged = currentState == 1 || currentState == 3;
        switch (currentState) {
            case 1: s.updateProgress(); break;
            case 2: s.handleVolumePrompt(); break;
            case 3: s.waitForLoad(); break;
            case 5: s.handleTitle(); break;
            case 6: s.handleMainMenu(); break;
            case 7: s.handleGameMenu(); break;
            case 8: s.handleHelp(); break;
            case 9: s.handleInGameMenu(); break;
            case 10: s.handleAbout(); break;
            case 11: s.handleLinks(); break;
            case 12: s.handleOptions(); break;
            case 13: s.handleMiniGame(); break;
            case 14: s.handleDailyTip(); break;
            case 15: s.handleDialogAction(); break;
            case 16: s.handleTipSms(); break;
            case 17: s.handleInfoMenu(); break;
            case 18: s.handleInfoItems(); break;
            case 19: s.handleArchive(); break;
            case 20:
                // choose runs before the walk's own handler. When it takes the confirm, it clears
                // event 63 first.
                choose((byte) 37);
                s.handleStagedWalk();
                break;
            case 21: s.handleResult(); break;
            case 22:
                // The same for the layout walk, whose choices are group 51.
                choose((byte) 51);
                s.handleLayoutWalk();
                break;
            case 23: s.handleAnswerRounds(); break;
            case 24: s.handleSummaryKeys(); break;
            case 25: s.handleTrainingMenu(); break;
            case 26: s.handleChecklist(); break;
            case 27: s.handleVolume(); break;
            case 28: s.handleRankingSelect(); break;
            case 29: s.handleRankingPage(); break;
            case 30: s.handleResultPicture(); break;
            case 31: s.handleChecklistResult(); break;
            case 32: s.handleChecklistPicture(); break;
            case 33: s.handleArchiveSms(); break;
            case 34: s.handleInfoPage(); break;
            case 36: s.handlePause(); break;
        }
    }

    /**
     * In the walks, once the result frame is revealed, confirm chooses the item under the cursor:
     * its feedback (group 58) plays, and when it has played the walk moves on (groupDone).
     */
    private void choose(byte items) {
        // Group 58 still showing blocks a second choice until groupDone hides it.
        if (GameState.resultShown && StatusLog.check(63) && SlotManager.isShown(items) && !SlotManager.isShown((byte) 58)) {
            StatusLog.clear(63);
            GameState.effectValue = currentState == 20 ? GameEngine.stageEffect() : GameEngine.layoutEffect();
            SlotManager.show((byte) 58);
        }
    }

    /**
     * A group's run came to rest: arrived when it was shown playing, else played out after an unlock.
     * Intros lead into their screens, outros back out of them, and the activities move on.
     */
    public final void groupDone(byte group, short start, boolean arrived) {
        GameScreen s = (GameScreen) this;
        Display d = CMIDlet.canvas;
        // Read before any hide or show below can change the group's frame.
        int frame = SlotManager.getFrame(group);
        switch (group) {
            case 1:
                if (!arrived)
                    break;
                // Group 1 arriving at frame 0 means the dialog or the in-game menu has closed.
                if (frame == 0 && currentState == 15) {
                    SlotManager.hide(1);
                    returnTo(GameState.dialogReturnState);
                } else if (frame == 0 && currentState == 9) {
                    SlotManager.hide(61);
                    SlotManager.hide(65);
                    SlotManager.showDefaultGroup((byte) 60, false, true);
                    SlotManager.showDefaultGroup((byte) 1, false, true);
                } else if (frame > 0 && currentState == 15 && GameState.dialogSimple) {
                    SlotManager.showGroup((byte) 2, 2, false, true);
                    // Texts 49 and 50 leave both soft keys empty. Type 15 keeps only the second
                    // one.
                    if (GameState.dialogTextId == 49 || GameState.dialogTextId == 50)
                        d.setSoftKeys(-1, (byte) -1, -1, (byte) -1);
                    else if (GameState.dialogType == 15)
                        d.setSoftKeys(-1, (byte) -1, 27, (byte) 64);
                    else
                        d.setSoftKeys(22, (byte) 63, 27, (byte) 64);
                } else if (frame > 0 && currentState == 14) {
                    SlotManager.show((byte) 11);
                }
                break;
            case 4:
                d.setSoftKeys(22, (byte) 63, -1, (byte) -1);
                break;
            case 9:
            case 10:
            case 15:
            case 16:
            case 22:
            case 25:
                // These intros end by opening the current state's menu at its cursor. In any other
                // state they stay as they are.
                if (currentState == 6) {
                    SlotManager.hide(group);
                    SlotManager.showLayer(GameData.menuGroups[GameState.menuId][GameState.menuIndex], GameState.titleFrame, 0, false);
                    // The main menu group is 12 + mode, so mode 1 gives group 13.
                    SlotManager.showGroup((byte) (12 + GameState.mode), GameState.menuIndex, false, true);
                    d.setSoftKeys(24, (byte) 63, -1, (byte) -1);
                } else if (currentState == 7) {
                    SlotManager.hide(group);
                    SlotManager.showGroup((byte) 21, GameState.menuIndex, false, true);
                    d.setSoftKeys(24, (byte) 63, 23, (byte) 64);
                } else if (currentState == 12 || currentState == 17 || currentState == 25) {
                    SlotManager.hide(group);
                    // Options use group 24, the info menu 23 and training 26.
                    SlotManager.showGroup((byte) (currentState == 12 ? 24 : currentState == 17 ? 23 : 26), GameState.menuIndex, false, true);
                    d.setSoftKeys(24, (byte) 63, 23, (byte) 64);
                }
                break;
            case 17:
            case 19:
                // Arriving shows the back key. Played out, the screen goes back to the main menu
                // through loading.
                if (arrived)
                    d.setSoftKeys(-1, (byte) -1, 23, (byte) 64);
                else
                    changeState((short) 6, (short) 3);
                break;
            case 20:
                if (!arrived)
                    changeState((short) 6, (short) 3);
                break;
            case 33:
                if (arrived)
                    d.setSoftKeys(22, (byte) 63, 23, (byte) 64);
                else {
                    // Group 33 played out leads into 34, whose arrival starts the game.
                    SlotManager.hide(33);
                    SlotManager.show((byte) 34);
                }
                break;
            case 34:
                if (arrived) {
                    GameEngine.startGame();
                    d.setSoftKeys(-1, (byte) -1, 23, (byte) 64);
                }
                break;
            case 36:
                SlotManager.hide(36);
                SlotManager.show((byte) 37);
                SlotManager.showGroup((byte) 38, 0, false, false);
                d.setSoftKeys(24, (byte) 63, 27, (byte) 64);
                break;
            case 37:
            case 51:
                // A walk's choices come up hidden; the first confirm reveals them.
                if (arrived)
                    GameState.resultShown = false;
                break;
            case 39:
                changeState((short) 21, (short) 3);
                break;
            case 46:
            case 59:
                // The first run only selects item 0. Later runs that played out step the
                // selection.
                if (GameEngine.selectedItem < 0) {
                    GameEngine.selectedItem = 0;
                    if (group == 59)
                        d.setSoftKeys(24, (byte) 63, 27, (byte) 64);
                } else if (!arrived) {
                    // The checklist always has 32 items. Ending on the last frame steps forward,
                    // starting from it steps back. With 5 items, 4 forward wraps to 0 and 0 back
                    // to 4; adding items keeps the remainder non-negative.
                    int items = group == 46 ? GameEngine.items.length : 32;
                    if (frame == Assets.count(group) - 1)
                        GameEngine.selectedItem = (GameEngine.selectedItem + 1) % items;
                    else if (start == Assets.count(group) - 1)
                        GameEngine.selectedItem = (GameEngine.selectedItem + items - 1) % items;
                    // Back to frame 0, so the next run starts from rest.
                    SlotManager.setFrame(group, 0);
                }
                // Labels read selectedItem on every paint, so everything is redrawn.
                Display.refreshAll();
                break;
            case 47:
                if (!arrived) {
                    SlotManager.hide(47);
                    // Back to the item list without entering it again.
                    returnTo((short) 18);
                    d.setSoftKeys(24, (byte) 63, 27, (byte) 64);
                }
                break;
            case 48:
                SlotManager.hide(48);
                SlotManager.show((byte) 51);
                SlotManager.show((byte) 49);
                d.setSoftKeys(24, (byte) 63, 27, (byte) 64);
                break;
            // Answer 5 lies outside the answers 0..4, so it never matches the right one.
            case 53:
                // The time for the question ran out: it counts as a wrong answer.
                if (currentState == 23 && GameEngine.quizState == 1 && GameEngine.answering && GameEngine.answer == -1)
                    GameEngine.answer = 5;
                break;
            case 54:
                // Only between questions, at quiz state 0. Hard mode adds a first soft key with
                // text 30.
                if (currentState == 23 && GameEngine.quizState == 0) {
                    GameEngine.nextQuestion();
                    if (GameEngine.hardMode)
                        d.setSoftKeys(30, (byte) 63, 27, (byte) 64);
                    else
                        d.setSoftKeys(-1, (byte) -1, 27, (byte) 64);
                }
                break;
            case 56:
                SlotManager.hide(55);
                SlotManager.hide(56);
                StatusLog.raise(88);
                break;
            case 58:
                SlotManager.hide(58);
                if (currentState == 20) {
                    GameEngine.nextStage();
                    // Group 38 has two frames per stage, so stage 3 shows frame 6.
                    SlotManager.setFrame(38, 2 * GameEngine.stage);
                } else if (currentState == 22) {
                    GameEngine.advanceLayout();
                }
                break;
            case 60:
                // Acts only in the in-game menu, once the popup's run has played out.
                if (arrived || currentState != 9)
                    break;
                // The action comes from the popup's row and cursor. 42 closes the menu, 43 and 45
                // show frames 0 and 1 of group 65, and 44 shows the volume locked in group 61.
                switch (GameData.menuActions[GameState.popupId][GameState.popupIndex]) {
                    case 42:
                        SlotManager.hide(60);
                        SlotManager.hide(1);
                        // returnTo, not changeState, so the screen under the menu is not entered
                        // again.
                        returnTo(GameState.menuOriginState);
                        break;
                    case 43:
                        SlotManager.showFrame((byte) 65, 0);
                        d.setSoftKeys(-1, (byte) -1, 23, (byte) 64);
                        break;
                    case 44:
                        SlotManager.setLocked(SlotManager.showFrame((byte) 61, GameState.pendingVolume), true);
                        d.setSoftKeys(-1, (byte) -1, 23, (byte) 64);
                        break;
                    case 45:
                        SlotManager.showFrame((byte) 65, 1);
                        d.setSoftKeys(28, (byte) 63, 29, (byte) 64);
                        break;
                }
                break;
            case 62:
                // Played out, it goes straight to the ranking with no loading pass.
                if (!arrived)
                    changeState((short) 28, (short) 4);
                break;
            case 64:
                if (!arrived && currentState == 30)
                    changeState((short) 21, (short) 3);
                break;
        }
    }
}
