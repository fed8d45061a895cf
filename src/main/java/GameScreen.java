/*
 * Runs a fixed 176x220 game canvas as a state machine held in the integer field state. A render
 * thread started from the constructor steps the current state each frame and repaints. keyPressed
 * and keyReleased either change state or set shared GameState flags. StateLoader threads load
 * assets in the background and hand their results back by writing fields. The flow goes from the
 * logo and title (10) through an intro animation (9) to the menu (11), then through loading (-10)
 * and a one-tick handoff (13) into play (12); the ending image (14) and the outro animation (8)
 * lead back to the title. Each StateLoader picks its work from state when it runs, so callers set
 * state before starting it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
    MenuScreen scene;
    mainMidlet midlet;
    int state;
    int screenWidth;
    int screenHeight;
    long frameStart;
    /**
     * Target frame length in milliseconds: 40 until the first StateLoader finishes, then 90.
     */
    long frameDelay;
    long frameEnd;
    Image buffer;
    /**
     * Frame counter advanced once per tick by run. State changes reset it to 0, so the animations
     * in drawState count from the start of each state.
     */
    int stateTimer;

    int level;
    int difficulty;

    LevelView game;

    Image logo;
    Image menuImage;

    /**
     * Set by the first StateLoader once the menus, save data and the LevelView exist. Until then
     * state 10 only shows the logo and key 5 is ignored there.
     */
    boolean ready;
    /**
     * Set by key 5 on menu screen 3 when levelCount is nonzero. run consumes it on the next menu
     * tick, so the level switch happens on the game thread.
     */
    boolean startRequested;

    Sprites menuSprites;
    Character ui;

    Image[] menuFrames;
    Image[] introFrames;
    Image bgImage;

    public GameScreen(mainMidlet parent) {
        // State 10 must be set before the StateLoader below starts, because the loader reads state
        // to choose its startup load.
        state = 10;
        midlet = parent;
        screenWidth = 176;
        screenHeight = 220;
        frameDelay = 40L;
        stateTimer = 0;
        setFullScreenMode(true);
        // A failed load is swallowed, which leaves logo or menuImage null.
        try {
            logo = Image.createImage("/Game_Logo1.png");
            menuImage = Image.createImage("/Menu_13.png");

        } catch (Exception e) {
        }
        buffer = Image.createImage(screenWidth, screenHeight);
        new StateLoader(this).start();
        startThread();
    }

    public void startThread() {
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        // The yellow DEMO label at (80, 24) is drawn over every state on every frame.
        drawState(g);

        g.setColor(200, 200, 0);
        g.drawString("DEMO", 80, 24, 20);
    }

    public void run() {
        do {
            // Each pass is one frame. It times the state step plus the repaint request and sleeps
            // only for what is left of frameDelay; a frame that overruns does not sleep at all.
            frameStart = System.currentTimeMillis();
            // This is a post-increment test, so the old value 101 passes: the counter runs from 0
            // to 101 and then returns to 0.
            if (stateTimer++ > 100) {
                stateTimer = 0;
            }

            switch (state) {
                case 11:
                    ui.update();
                    // Leaving the menu for a chosen level drops the menu images and unloads the
                    // previous level. state becomes -10 before the loader starts, so the loader
                    // runs a mission load. selectedLevel is zero-based, so selection 0 loads mis1.
                    if (startRequested) {
                        startRequested = false;
                        stateTimer = 0;
                        releaseMenu();

                        game.unloadLevel();
                        state = -10;
                        System.gc();
                        level = scene.selectedLevel + 1;
                        difficulty = scene.difficulty;
                        bgImage = MediaUtil.loadPng("mis" + level);
                        new StateLoader(this).start();
                    }
                    break;
                // State 8 falls through into state 9. menuSprites therefore advance twice per
                // frame during the outro and once per frame during the intro.
                case 8:
                    menuSprites.update();
                case 9:
                    menuSprites.update();
                    ui.update();
                    break;
                default:
                    break;
                case 12:
                    // Phase 0 is live play, where held keys drive movement. Other phases wait for
                    // a soft-key flag, which is cleared once handled.
                    if (game.phase == 0) {
                        syncInput();
                    } else if (GameState.rightSoft) {
                        // With gameOverFlag set, the level number stays the same. The stage is
                        // advanced, the images are released and the level's background frames are
                        // reloaded, all without a loader pass.
                        if (game.gameOverFlag) {
                            game.advanceStage();
                            game.releaseImages();
                            loadBackground();
                        } else if (++level > 4) {
                            game.unloadLevel();
                            stateTimer = 0;
                            state = 14;
                            bgImage = MediaUtil.loadPng("final");
                        } else {
                            // Save slot 0 holds the highest level reached and is only ever raised.
                            // For example, reaching level 3 with a saved 2 stores 3, but a saved 4
                            // stays.
                            if (scene.saveData.getData()[0] < level)
                                scene.saveData.setData(level, difficulty, scene.musicOn);
                            game.unloadLevel();

                            state = -10;
                            bgImage = MediaUtil.loadPng("mis" + level);
                            stateTimer = 0;
                            new StateLoader(this).start();
                        }
                        GameState.rightSoft = false;
                    } else if (GameState.leftSoft) {
                        // Quitting to the menu after a won level still unlocks the next one, up to
                        // level 4. After a game over nothing is saved.
                        if (!game.gameOverFlag) {
                            int progress[] = scene.saveData.getData();
                            if (level + 1 <= 4 && progress[0] < level + 1) {
                                scene.saveData.setData(level + 1, difficulty, scene.musicOn);
                            }
                        }

                        game.unloadLevel();

                        ui.reset();
                        stateTimer = 0;
                        // The intro in state 9 released these objects, so a fresh MenuScreen and
                        // reloaded intro and menu frames are needed. State 8 then plays the outro
                        // back to the title.
                        scene = new MenuScreen(screenWidth, screenHeight);
                        loadIntro();
                        loadMenu();
                        state = 8;
                        GameState.leftSoft = false;
                    }

                    // game.update runs on every frame of state 12, whatever the phase and after
                    // any input branch.
                    game.update();
                    break;
                case 13:
                    // The stage-2 loader thread sets state 13. This tick moves it to 12, so play
                    // begins on the game thread's own frame.
                    state = 12;
                    break;
            }
            repaint();
            frameEnd = System.currentTimeMillis();
            if (frameEnd - frameStart < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (frameEnd - frameStart));
                } catch (InterruptedException e) {
                }
            }
        } while (true);
    }

    /**
     * Held direction keys are turned into movement unless the player is knocked back (HURT), or
     * runs (DASH) with a nonzero subState. Left wins when both keys are held.
     */
    public void syncInput() {
        // This method only sets moveDir, and keyReleased clears it. Because it runs every play
        // frame, releasing one direction while the other is held restores the held direction on
        // the next frame.
        if (state == 12) {
            if (GameState.leftHeld) {
                if (game.player.state != Constants.HURT
                        && (game.player.state != Constants.DASH
                        || game.player.subState == 0)) {
                    game.player.moveDir = GameState.dirLeft;
                }
            } else if (GameState.rightHeld
                    && game.player.state != Constants.HURT
                    && (game.player.state != Constants.DASH
                    || game.player.subState == 0)) {
                game.player.moveDir = GameState.dirRight;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            // During play, -7 opens the pause menu unless phase is 1; in phase 1 it raises
            // leftSoft for run to handle. In the menu it returns to screen 0.
            case -7:
                if (state == 12) {
                    if (game.phase != 1) {
                        state = 11;
                        game.releaseImages();
                        loadMenu();
                        scene.setMode(6);
                        return;
                    }
                    if (game.phase == 1)
                        GameState.leftSoft = true;
                } else if (state == 11)
                    scene.screen = 0;
                break;

            case -6:
                if (state == 12 && game.phase == 1)
                    GameState.rightSoft = true;
                break;

            case -5:
            // Each negative code in this switch is handled the same as the digit key paired with it.
            case Canvas.KEY_NUM5:
                if (state == 11) {
                    if (scene.screen == 0) {
                        // The result picks the action. 7 saves progress and exits. 1 with
                        // nextScreen 6 resumes the paused game by reloading only its background
                        // frames. Any other 1 starts a new game at level 1 through the loading
                        // state.
                        int screen = scene.openNextScreen();
                        if (screen == 7) {
                            MediaUtil.releaseAll();
                            scene.saveProgress();
                            midlet.exit();
                        } else if (screen == 1 && scene.nextScreen == 6) {
                            releaseMenu();
                            loadBackground();
                            state = 12;
                        } else if (screen == 1) {
                            releaseMenu();
                            stateTimer = 0;
                            state = -10;
                            // state is set to -10 before the loader starts so that it runs the
                            // level-1 mission load.
                            bgImage = MediaUtil.loadPng("mis1");
                            System.gc();
                            level = 1;
                            difficulty = scene.difficulty;
                            new StateLoader(this).start();
                        }
                    } else if (scene.screen == 3) {
                        // On screen 3 the level start is deferred to run through startRequested,
                        // and only when levelCount is nonzero.
                        startRequested = scene.levelCount != 0;
                    }
                } else if (state == 12) {
                    // The attack faces the held direction, with left checked first. With neither
                    // key held, attackDir keeps its previous value.
                    if (game.phase == 0) {
                        if (GameState.leftHeld)
                            game.player.attackDir = GameState.dirLeft;
                        else if (GameState.rightHeld)
                            game.player.attackDir = GameState.dirRight;
                        game.player.attack();
                    } else if (game.phase == -1 && game.promptShown && game.tick >= 20 && game.tick <= 23) {
                        game.player.attack();
                        game.promptShown = false;
                    }
                } else if (state == 10 && ready) {
                    stateTimer = 0;
                    state = 9;
                    MediaUtil.switchTrack(1);
                    menuSprites.setClip(0, 0, screenWidth, screenHeight);
                    menuSprites.moveAll(20, 0, 4, 0, 2);
                }
                break;

            case -4:
            case Canvas.KEY_NUM6:
                // Left and right steer the menu, and they set the held flags in every state. Those
                // flags drive movement through syncInput.
                if (state == 11)
                    scene.handleKey(GameState.dirRight);
                GameState.rightHeld = true;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                if (state == 11)
                    scene.handleKey(GameState.dirLeft);
                GameState.leftHeld = true;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                // When the condition holds, the menu receives the down key twice and moves two
                // steps; otherwise it moves one.
                if (state == 11) {
                    if (game.phase != -2 && scene.menuItem == 0)
                        scene.handleKey(GameState.dirDown);
                    scene.handleKey(GameState.dirDown);
                }
                GameState.downHeld = true;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                // The up key likewise reaches the menu twice when its condition holds. In play
                // phase 0 it jumps instead.
                if (state == 11) {
                    if (game.phase != -2 && scene.menuItem == 2 && scene.screen != 3)
                        scene.handleKey(GameState.dirUp);
                    scene.handleKey(GameState.dirUp);
                } else if (state == 12 && game.phase == 0)
                    game.player.jump();
                GameState.upHeld = true;
                break;

            // Keys 1 and 3 jump and then set a direction. That direction stays until a direction
            // key is released or syncInput sees a held one.
            case Canvas.KEY_NUM1:
                if (state == 12 && game.phase == 0) {
                    game.player.jump();
                    game.player.moveDir = GameState.dirLeft;
                }
                break;

            case Canvas.KEY_NUM3:
                if (state == 12 && game.phase == 0) {
                    game.player.jump();
                    game.player.moveDir = GameState.dirRight;
                }
                break;

            case Canvas.KEY_NUM9:
                if (state == 12) {
                    if (game.phase == 0)
                        game.player.special();
                    else if (game.phase == -1 && game.promptShown && game.tick == 34) {
                        game.player.special();
                        game.promptShown = false;
                    }
                }
                break;

            default:
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
                GameState.rightHeld = false;
                // Movement stops even if the opposite key is still held; syncInput picks that key
                // up again on the next frame.
                if (state == 12)
                    game.player.moveDir = GameState.dirNone;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                GameState.leftHeld = false;
                if (state == 12)
                    game.player.moveDir = GameState.dirNone;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                GameState.downHeld = false;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                GameState.upHeld = false;
                break;

            case Canvas.KEY_NUM9:
                GameState.nineHeld = false;
                break;

            default:
                break;
        }
    }

    public void wake() {
        idle();
    }

    public void idle() {
    }

    /**
     * Hiding the canvas during play pauses into the menu the same way -7 does. Music stops
     * whatever the state.
     */
    protected void hideNotify() {
        if (state != 11) {
            if (state == 12) {
                state = 11;
                game.releaseImages();
                loadMenu();
                scene.setMode(6);
            }
        }
        MediaUtil.stopCurrent();
    }

    protected void showNotify() {
    }

    private void drawState(Graphics g) {
        switch (state) {
            // The mission image shows for the first 10 frames and is dropped at frame 10. The red
            // bar grows 2 pixels per frame from x = 20.
            case -10:
                if (stateTimer < 10) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(bgImage, 0, 0, 20);
                } else if (stateTimer == 10) {
                    bgImage = null;
                }
                g.setColor(255, 255, 255);
                g.drawString("loading", 20, 140, 20);
                // This caps the bar at screenWidth - 40. A timer of 59 gives 20 + 118 = 138 > 136,
                // so it is stepped back to 58, and run's next increment brings it back here. The
                // bar therefore holds at 116 pixels.
                if (20 + stateTimer * 2 > screenWidth - 40) {
                    stateTimer--;
                }
                g.setColor(80, 0, 0);
                g.drawLine(20, 159, 20 + stateTimer * 2, 159);
                g.drawLine(20, 161, 20 + stateTimer * 2, 161);
                g.setColor(255, 0, 0);
                g.drawLine(19, 160, 21 + stateTimer * 2, 160);
                break;

            case 8:
                // For timer 0 to 6 the menu frames fall with offset = -220 + 5t², reaching -40 at
                // t = 6. Timers 7 and 8 follow -(40t - 5t²), giving -35 and then 0. Timers 9 and
                // 10 bounce to -5 and back to 0.
                if (stateTimer <= 6) {
                    if (stateTimer == 1) {
                        ui.setDelay(25);
                    }
                    int offset = -screenHeight + (5 * stateTimer * stateTimer);
                    ui.setPosition(screenWidth / 2 - 2, offset + 105);
                    g.drawImage(menuFrames[1], screenWidth / 2, offset, 17);
                    g.drawImage(menuFrames[0], screenWidth / 2 - 2, offset + 109, 3);
                } else if (stateTimer < 9) {
                    int offset = -(40 * stateTimer - 5 * stateTimer * stateTimer);
                    ui.setPosition(screenWidth / 2 - 2, offset + 105);
                    g.drawImage(menuFrames[1], screenWidth / 2, offset, 17);
                    g.drawImage(menuFrames[0], screenWidth / 2 - 2, offset + 109, 3);
                } else if (stateTimer < 11) {
                    int offset = -(10 * (stateTimer - 8) - 5 * (stateTimer - 8) * (stateTimer - 8));
                    ui.setPosition(screenWidth / 2 - 2, offset + 105);
                    g.drawImage(menuFrames[1], screenWidth / 2, offset, 17);
                    g.drawImage(menuFrames[0], screenWidth / 2 - 2, offset + 109, 3);
                } else if (stateTimer < 18) {
                    ui.setPosition(screenWidth / 2 - 2, 105);
                    g.drawImage(menuFrames[1], screenWidth / 2, 0, 17);
                    g.drawImage(menuFrames[0], screenWidth / 2 - 2, 109, 3);
                } else if (stateTimer < 38) {
                    g.drawImage(menuFrames[1], screenWidth / 2, 0, 17);
                    if (stateTimer < 37) {
                        // The disc shrinks from 36 pixels at timer 18 by 2 per frame to 0 at timer
                        // 36. The ui delay follows size / 2 + 4, or 1 once size falls below 6.
                        int circleSize = stateTimer - 18;
                        int size = 36 - circleSize * 2;
                        g.fillArc((screenWidth / 2) - 20 + circleSize, 92 + circleSize, size, size, 0, 360);
                        if (size < 6) {
                            ui.setDelay(1);
                        } else {
                            ui.setDelay(size / 2 + 4);
                        }
                        ui.setPosition(screenWidth / 2 - 1, 106);
                    }
                    if (stateTimer == 37) {
                        ui.finish();
                    }
                } else if (stateTimer == 38) {
                    menuSprites.setClip(0, screenHeight - 100, screenWidth, screenHeight + 50);
                    menuSprites.moveAll(20, 0, -20, 0, 0);
                } else if (stateTimer == 41) {
                    menuSprites.current = 0;
                    for (int i = 0; i < menuSprites.items.length; i++) {
                        menuSprites.items[i].framesLeft = -2;
                    }
                } else if (stateTimer == 46) {
                    menuImage = MediaUtil.loadPng("Menu_13");
                    state = 10;
                    stateTimer = 0;
                }
                ui.draw(g);
                menuSprites.draw(g);
                break;
            case 9:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(menuFrames[1], screenWidth / 2, 6, 17);
                // The sprites move for 20 frames. Then a disc grows from 10 pixels at timer 20 by
                // 2 per frame to 36 at timer 33, and music track 2 starts at timer 22.
                if (stateTimer < 20) {
                    menuSprites.draw(g);
                } else if (stateTimer <= 33) {
                    if (stateTimer == 22) {
                        ui.reset();
                        MediaUtil.switchTrack(2);
                    }
                    int circleSize = stateTimer - 20;
                    int size = 10 + circleSize * 2;
                    g.fillArc(screenWidth / 2 - 6 - circleSize, 105 - circleSize, size, size, 0, 360);
                    ui.setDelay(size / 2 + 4);
                    ui.setPosition(screenWidth / 2 - 1, 112);
                } else if (stateTimer == 34) {
                    ui.setDelay(25);
                    ui.setPosition(screenWidth / 2 - 2, 111);
                    g.drawImage(menuFrames[0], screenWidth / 2 - 2, 115, 3);
                    state = 11;
                    scene.screen = 0;
                    menuSprites.clear();
                    menuSprites = null;
                    introFrames = null;
                    logo = null;
                    menuImage = null;
                }
                ui.draw(g);
                break;
            case 10:
                if (ready) {
                    // Track 0 starts only on timer 1. The timer wraps from above 60 back to 4, not
                    // 0, so the title loops without restarting the music. Skipping every sixth
                    // frame makes the menu image blink.
                    if (stateTimer == 1) {
                        MediaUtil.switchTrack(0);
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(menuFrames[1], screenWidth / 2, 0, 17);

                    g.drawImage(introFrames[0], 0, 0, 20);
                    if (stateTimer % 6 != 0) {
                        g.drawImage(menuImage, screenWidth / 2 - menuImage.getWidth() / 2, screenHeight - 50, 20);
                    }
                    if (stateTimer > 60) {
                        stateTimer = 4;
                    }
                } else {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logo, screenWidth / 2, screenHeight / 2, 3);
                }
                break;
            case 11:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(menuFrames[1], screenWidth / 2, 6, 17);
                g.drawImage(menuFrames[0], screenWidth / 2 - 2, 115, 3);
                scene.paintScreen(g);
                // The ui Character is drawn only on the first menu screen.
                if(scene.screen == 0)
                    ui.draw(g);
                break;
            case 12:
                game.paint(g);
                break;
            case 13:
            default:
                break;
            case 14:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(bgImage, 0, 0, 20);
                // The ending image shows for about 50 frames. The menus are then rebuilt and state
                // 8 plays the outro back to the title.
                if (stateTimer > 50) {
                    ui.reset();
                    stateTimer = 0;
                    scene = new MenuScreen(screenWidth, screenHeight);
                    loadIntro();
                    loadMenu();
                    state = 8;
                }
                break;
        }
    }

    /**
     * Both references to the menu frames, the canvas's and the scene's, are dropped so the frames
     * can be collected. Menu drawing needs loadMenu before it runs again.
     */
    public void releaseMenu() {
        scene.images = null;
        menuFrames = null;
        System.gc();
    }

    public void loadMenu() {
        // Loads 10 frames from menu.c and shares the same array with the scene. Frame 1 is drawn
        // at the top and frame 0 centered in the menu states.
        ImageLoader loader = new ImageLoader();
        menuFrames = new Image[10];
        loader.loadFrames(menuFrames, "menu.c", 0, menuFrames.length);
        scene.images = menuFrames;
    }

    public void loadIntro() {
        ImageLoader loader = new ImageLoader();
        introFrames = new Image[5];
        loader.loadFrames(introFrames, "first.c", 0, introFrames.length);
        // Frame 0 is the title background, and frames 1 to 4 feed the menu sprite set.
        Image frames[] = {introFrames[1], introFrames[2], introFrames[3], introFrames[4]};
        menuSprites = new Sprites(50, frames);
    }

    public void loadBackground() {
        ImageLoader loader = new ImageLoader();
        // The file name comes from level, so level must be set first. The loaded array replaces
        // game.levelImages.
        Image backFrames[] = new Image[GameState.backCount];
        loader.loadFrames(backFrames, "back" + level + ".c", 0, backFrames.length);

        if (level == 2) {
            // On level 2, frame 27 is passed through replaceOpaqueColor before it is used.
            backFrames[27] = MediaUtil.replaceOpaqueColor(backFrames[27], 0x6f000000);
        }

        game.levelImages = backFrames;
    }

    /**
     * Background thread that does one load pass and then writes its results into the GameScreen
     * fields that the game thread reads.
     */
    static class StateLoader extends Thread {

        private final GameScreen gameScreen;

        StateLoader(GameScreen gameScreen) {
            this.gameScreen = gameScreen;
        }

        @Override
        public void run() {
            ImageLoader loader = new ImageLoader();
            // The stage follows state at the moment the thread runs. 10 gives the startup load and
            // -10 a mission load; these are the two states callers set before starting it.
            if (gameScreen.state == 10) {
                loader.setStage(1);
                loader.start();
            } else if (gameScreen.state == -10) {
                loader.startMission(gameScreen.level);
                loader.setStage(2);
                // Player images are skipped when a player already exists. This matches initPlayer
                // below, which runs only for a null player.
                loader.maleDisabled = gameScreen.game.player != null;
                loader.start();
            }
            // Polls every 50 ms until the loader reports running, then reads its results.
            do {
                if (loader.running) {
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            } while (true);
            switch (loader.stage) {
                case 1:
                    gameScreen.loadIntro();
                    gameScreen.scene = new MenuScreen(gameScreen.screenWidth, gameScreen.screenHeight);
                    gameScreen.loadMenu();
                    gameScreen.ui = new Character(15, loader.fireImages);
                    // The music setting comes from save slot 2, defaulting to 0 when there is no
                    // save. Music is enabled when the value is 0.
                    if (gameScreen.scene.saveData.isEmpty()) {
                        gameScreen.scene.musicOn = 0;
                    } else {
                        int progress[] = gameScreen.scene.saveData.getData();
                        gameScreen.scene.musicOn = progress[2];
                    }
                    MediaUtil.musicEnabled = gameScreen.scene.musicOn == 0;
                    gameScreen.game = new LevelView(gameScreen.screenWidth, gameScreen.screenHeight, loader.bloodImages, loader.interfaceImages);
                    // ready is set only after the LevelView exists, and frames then slow to 90 ms.
                    gameScreen.ready = true;
                    gameScreen.stateTimer = 0;
                    gameScreen.frameDelay = 90L;
                    break;
                case 2:
                    if (gameScreen.game.player == null) {
                        gameScreen.game.initPlayer(loader.maleImages);
                    }
                    gameScreen.game.loadLevel(loader.mission.levelData, loader.backImages, loader.enemyKinds, loader.animations, loader.runwaterImages, loader.hudImages);
                    gameScreen.stateTimer = 0;
                    // State 13 hands control to run, which switches it to 12 on its next tick.
                    gameScreen.state = 13;
                    break;
            }
        }
    }

}
