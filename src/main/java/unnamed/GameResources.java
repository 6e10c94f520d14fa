package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static cache of all images, sprites and texts. Each field stays null until loadImages or
 * loadTexts fills it, and releaseImages drops them all again.
 */
public final class GameResources {

    public static String[] texts;
    private static final String languagePrefixes[] = {
        "ESP-", "ENG-", "BRA-"
    };
    private static final String textFileNames[] = {
        "menu", "mission"
    };
    /**
     * -1 means no language has been chosen yet. loadTexts then falls back to the first prefix in
     * languagePrefixes.
     */
    public static byte languageIndex = -1;
    public static boolean soundOn = false;
    public static Image logoImage;
    public static Image menuBackground;
    public static Image endingImage;
    public static Image skyline;
    public static Image shade;
    public static Image buttonNormal;
    public static Image buttonSelected;
    private static Image arrowHorizontalImage;
    public static Sprite arrowHorizontalSprite;
    private static Image arrowVerticalImage;
    public static Sprite arrowVerticalSprite;
    private static Image menuFontImage;
    public static Sprite menuFontSprite;
    private static Image dialogFontImage;
    public static Sprite dialogFontSprite;
    private static Image phoneFontImage;
    public static Sprite phoneFontSprite;
    public static Image phoneImage;
    public static Image softNextImage;
    public static Image softOkImage;
    public static Image softBackImage;
    public static Image softExitImage;
    public static Image softMessageImage;
    public static Image softPauseImage;
    public static Image horBarImage;
    public static Image verBarImage;
    public static Sprite cornerSprite;
    public static Image playerImage;
    public static Sprite playerSprite;
    private static Image citizenImage;
    public static Sprite citizenSprite;
    private static Image tilesetImage;
    public static Sprite tilesetSprite;
    /**
     * Stays -1 until a tileset sprite is built. After that it is the frame height of that sprite.
     */
    public static int tileHeight = -1;
    public static int tileHalfHeight = -1;
    private static Image cornerImage;
    private static Image carDiagImage;
    private static Image carHorImage;
    private static Image carVerImage;
    public static Sprite carDiagSprite;
    public static Sprite carHorSprite;
    public static Sprite carVerSprite;
    public static Sprite carSprite;
    private static Image trafficDiagImage;
    private static Image trafficHorImage;
    private static Image trafficVerImage;
    public static Sprite trafficDiagSprite;
    public static Sprite trafficHorSprite;
    public static Sprite trafficVerSprite;
    public static Sprite trafficSprite;
    private static Image policeDiagImage;
    private static Image policeHorImage;
    private static Image policeVerImage;
    public static Sprite policeDiagSprite;
    public static Sprite policeHorSprite;
    public static Sprite policeVerSprite;
    public static Sprite policeSprite;
    private static Image compassImage;
    public static Sprite compassSprite;
    private static Image gasImage;
    public static Sprite gasSprite;
    private static Image brakeImage;
    public static Sprite brakeSprite;
    private static Image turnImage;
    public static Sprite turnSprite;
    public static Image joystickBorder;
    public static Image joystickPad;
    private static int compassX;
    public static int[] portraitIds;
    /**
     * Guards loadImages. It is set only at the end of a load and cleared only by releaseImages, so
     * calling loadImages twice without a release does nothing, even if screenId has changed in
     * between.
     */
    private static boolean loaded = false;

    /**
     * Loads the images that GameCanvas.screenId needs. Screen 0 gets only the logo, screens 7 and
     * 8 get gameplay art, and every other screen gets menu art. Soft-key images load for every
     * screen. Each group has its own try block, so a failing file only loses the rest of that
     * group.
     */
    public static void loadImages() {
        if (!loaded) {
            // First loading stage
            GameCanvas.loadStage = 1;
            // Recorded before any image loads, so the canvas can measure how long loading took.
            GameCanvas.loadStartTime = System.currentTimeMillis();
            if (GameCanvas.screenId == 0) {
                try {
                    if (logoImage == null) {
                        logoImage = Image.createImage("/renrolia.png");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (GameCanvas.screenId != 0 && GameCanvas.screenId != 7 && GameCanvas.screenId != 8) {
                try {
                    //
                    // Buttons and backgrounds
                    //
                    if (menuBackground == null) {
                        menuBackground = Image.createImage("/menu_bg.png");
                    }
                    if (shade == null) {
                        shade = Image.createImage("/shade.png");
                    }
                    if (buttonNormal == null) {
                        buttonNormal = Image.createImage("/button-nor.png");
                    }
                    if (buttonSelected == null) {
                        buttonSelected = Image.createImage("/button-sel.png");
                    }
                    if (arrowHorizontalImage == null) {
                        arrowHorizontalImage = Image.createImage("/arrow-hor.png");
                    }
                    if (arrowHorizontalSprite == null) {
                        // The arrow strip holds four equal frames side by side. For example, a 64
                        // px wide image gives 16 px frames.
                        arrowHorizontalSprite = new Sprite(arrowHorizontalImage, arrowHorizontalImage.getWidth() >> 2, arrowHorizontalImage.getHeight());
                    }
                    if (arrowVerticalImage == null) {
                        arrowVerticalImage = Image.createImage("/arrow-ver.png");
                    }
                    if (arrowVerticalSprite == null) {
                        // The vertical arrow holds two frames stacked top to bottom.
                        arrowVerticalSprite = new Sprite(arrowVerticalImage, arrowVerticalImage.getWidth(), arrowVerticalImage.getHeight() >> 1);
                    }
                    if (horBarImage == null) {
                        horBarImage = Image.createImage("/hor-bar.png");
                    }
                    if (verBarImage == null) {
                        verBarImage = Image.createImage("/ver-bar.png");
                    }
                    // Fonts are reloaded on every pass without a null check, so a change of level
                    // swaps between the shared font and the separate fonts. Each font strip holds
                    // 55 glyphs in one row; a 550 px wide image gives 10 px glyphs.
                    if (Settings.level == 0) {
                        menuFontImage = Image.createImage("/font.png");
                        menuFontSprite = new Sprite(menuFontImage, menuFontImage.getWidth() / 55, menuFontImage.getHeight());
                        // Level 0 uses the same image and sprite for menu text and dialog text.
                        dialogFontImage = menuFontImage;
                        dialogFontSprite = menuFontSprite;
                    } else {
                        skyline = Image.createImage("/skyline.png");
                        menuFontImage = Image.createImage("/menu_font.png");
                        menuFontSprite = new Sprite(menuFontImage, menuFontImage.getWidth() / 55, menuFontImage.getHeight());
                        dialogFontImage = Image.createImage("/dialog_font.png");
                        dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
                    }
                    if (cornerImage == null) {
                        cornerImage = Image.createImage("/corner.png");
                    }
                    if (cornerSprite == null) {
                        // The corner image is split into a 2x2 grid of frames.
                        cornerSprite = new Sprite(cornerImage, cornerImage.getWidth() >> 1, cornerImage.getHeight() >> 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (GameCanvas.screenId == 7 || GameCanvas.screenId == 8) {
                try {
                    //
                    // Gas/Brake/Turn/Joystick images
                    //
                    if (PointerInput.pointerSupported) {
                        if (brakeImage == null) {
                            brakeImage = Image.createImage("/brake.png");
                        }
                        if (brakeSprite == null) {
                            brakeSprite = new Sprite(brakeImage, brakeImage.getWidth() >> 1, brakeImage.getHeight());
                        }
                        if (gasImage == null) {
                            gasImage = Image.createImage("/gas.png");
                        }
                        if (gasSprite == null) {
                            gasSprite = new Sprite(gasImage, gasImage.getWidth() >> 1, gasImage.getHeight());
                        }
                        if (turnImage == null) {
                            turnImage = Image.createImage("/turn.png");
                        }
                        if (turnSprite == null) {
                            // The turn strip holds four frames side by side.
                            turnSprite = new Sprite(turnImage, turnImage.getWidth() / 4, turnImage.getHeight());
                        }
                        if (joystickBorder == null) {
                            joystickBorder = Image.createImage("/joystick-border.png");
                        }
                        if (joystickPad == null) {
                            joystickPad = Image.createImage("/joystick-pad.png");
                        }
                    }
                    //
                    // Bar, phone and font images
                    //
                    if (horBarImage == null) {
                        horBarImage = Image.createImage("/hor-bar.png");
                    }
                    if (phoneImage == null) {
                        phoneImage = Image.createImage("/phone.png");
                    }
                    // On level 0, dialog and phone text share one font. Later levels use a
                    // separate strip for each.
                    if (Settings.level == 0) {
                        if (dialogFontImage == null) {
                            dialogFontImage = Image.createImage("/font.png");
                        }
                        if (dialogFontSprite == null) {
                            dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
                        }
                        if (phoneFontImage == null) {
                            phoneFontImage = dialogFontImage;
                        }
                        if (phoneFontSprite == null) {
                            phoneFontSprite = dialogFontSprite;
                        }
                    } else {
                        if (dialogFontImage == null) {
                            dialogFontImage = Image.createImage("/dialog_font.png");
                        }
                        if (dialogFontSprite == null) {
                            dialogFontSprite = new Sprite(dialogFontImage, dialogFontImage.getWidth() / 55, dialogFontImage.getHeight());
                        }
                        if (phoneFontImage == null) {
                            phoneFontImage = Image.createImage("/phone_font.png");
                        }
                        if (phoneFontSprite == null) {
                            phoneFontSprite = new Sprite(phoneFontImage, phoneFontImage.getWidth() / 55, phoneFontImage.getHeight());
                        }
                    }
                    //
                    // Character images
                    //
                    if (playerImage == null) {
                        playerImage = Image.createImage("/player.png");
                    }
                    if (playerSprite == null) {
                        // The player and citizen strips each hold 25 frames in one row.
                        playerSprite = new Sprite(playerImage, playerImage.getWidth() / 25, playerImage.getHeight());
                    }
                    if (citizenImage == null) {
                        citizenImage = Image.createImage("/citizen.png");
                    }
                    if (citizenSprite == null) {
                        citizenSprite = new Sprite(citizenImage, citizenImage.getWidth() / 25, citizenImage.getHeight());
                    }
                    //
                    // Tileset
                    //
                    switch (Grid.tilesetType) {
                        case 1:
                        case 3: {
                            if (tilesetImage == null) {
                                tilesetImage = Image.createImage("/tileset1.png");
                            }
                            if (Settings.level == 0) {
                                if (tilesetSprite == null) {
                                    tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth() / 8, tilesetImage.getHeight() / 13);
                                }
                            } else {
                                if (tilesetSprite == null) {
                                    tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth() / 102, tilesetImage.getHeight());
                                }
                            }
                            if (tilesetSprite != null) {
                                tileHeight = tilesetSprite.getHeight();
                                // For example, a 32 px tile gives a tileHalfHeight of 16.
                                tileHalfHeight = tileHeight >> 1;
                            }
                            break;
                        }
                        case 2:
                        case 4: {
                            if (tilesetImage == null) {
                                tilesetImage = Image.createImage("/tileset2.png");
                            }
                            if (Settings.level == 0) {
                                if (tilesetSprite == null) {
                                    tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth() / 8, tilesetImage.getHeight() / 15);
                                }
                            } else {
                                if (tilesetSprite == null) {
                                    tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth() / 118, tilesetImage.getHeight());
                                }
                            }
                            if (tilesetSprite != null) {
                                tileHeight = tilesetSprite.getHeight();
                                tileHalfHeight = tileHeight >> 1;
                            }
                            break;
                        }
                        case 5: {
                            if (tilesetImage == null) {
                                tilesetImage = Image.createImage("/tileset3.png");
                            }
                            if (Settings.level == 0) {
                                if (tilesetSprite == null) {
                                    tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth() / 9, tilesetImage.getHeight() / 4);
                                }
                            } else {
                                if (tilesetSprite == null) {
                                    tilesetSprite = new Sprite(tilesetImage, tilesetImage.getWidth() / 33, tilesetImage.getHeight());
                                }
                            }
                            if (tilesetSprite != null) {
                                tileHeight = tilesetSprite.getHeight();
                                tileHalfHeight = tileHeight >> 1;
                            }
                        }
                        break;
                    }
                    //
                    // Traffic car images
                    //
                    if (trafficDiagImage == null) {
                        trafficDiagImage = Image.createImage("/traffic-diag.png");
                    }
                    if (trafficHorImage == null) {
                        trafficHorImage = Image.createImage("/traffic-hor.png");
                    }
                    if (trafficVerImage == null) {
                        trafficVerImage = Image.createImage("/traffic-ver.png");
                    }
                    if (trafficDiagSprite == null) {
                        // Diagonal strips have four frames; horizontal and vertical strips have
                        // six each. The police and player cars follow the same layout.
                        trafficDiagSprite = new Sprite(trafficDiagImage, trafficDiagImage.getWidth() >> 2, trafficDiagImage.getHeight());
                    }
                    if (trafficHorSprite == null) {
                        trafficHorSprite = new Sprite(trafficHorImage, trafficHorImage.getWidth() / 6, trafficHorImage.getHeight());
                    }
                    if (trafficVerSprite == null) {
                        trafficVerSprite = new Sprite(trafficVerImage, trafficVerImage.getWidth() / 6, trafficVerImage.getHeight());
                    }
                    if (trafficHorSprite != null) {
                        // The horizontal sprite is the one active at the start.
                        trafficSprite = trafficHorSprite;
                    }
                    //
                    // Police car images
                    //
                    if (policeDiagImage == null) {
                        policeDiagImage = Image.createImage("/police-diag.png");
                    }
                    if (policeHorImage == null) {
                        policeHorImage = Image.createImage("/police-hor.png");
                    }
                    if (policeVerImage == null) {
                        policeVerImage = Image.createImage("/police-ver.png");
                    }
                    if (policeDiagSprite == null) {
                        policeDiagSprite = new Sprite(policeDiagImage, policeDiagImage.getWidth() >> 2, policeDiagImage.getHeight());
                    }
                    if (policeHorSprite == null) {
                        policeHorSprite = new Sprite(policeHorImage, policeHorImage.getWidth() / 6, policeHorImage.getHeight());
                    }
                    if (policeVerSprite == null) {
                        policeVerSprite = new Sprite(policeVerImage, policeVerImage.getWidth() / 6, policeVerImage.getHeight());
                    }
                    if (policeHorSprite != null) {
                        policeSprite = policeHorSprite;
                    }
                    //
                    // Player car images
                    //
                    if (carDiagImage == null) {
                        carDiagImage = Image.createImage("/carplayer-diag.png");
                    }
                    if (carHorImage == null) {
                        carHorImage = Image.createImage("/carplayer-hor.png");
                    }
                    if (carVerImage == null) {
                        carVerImage = Image.createImage("/carplayer-ver.png");
                    }
                    if (carDiagSprite == null) {
                        carDiagSprite = new Sprite(carDiagImage, carDiagImage.getWidth() >> 2, carDiagImage.getHeight());
                    }
                    if (carHorSprite == null) {
                        carHorSprite = new Sprite(carHorImage, carHorImage.getWidth() / 6, carHorImage.getHeight());
                    }
                    if (carVerSprite == null) {
                        carVerSprite = new Sprite(carVerImage, carVerImage.getWidth() / 6, carVerImage.getHeight());
                    }
                    if (carHorSprite != null) {
                        carSprite = carHorSprite;
                    }
                    if (carSprite != null) {
                        // The player car starts on frame 3 of its horizontal strip.
                        carSprite.setFrame(3);
                    }
                    //
                    // Compass
                    //
                    if (compassImage == null) {
                        compassImage = Image.createImage("/compas.png");
                    }
                    if (compassSprite == null) {
                        // The compass strip has 8 frames. It is positioned only when created, with
                        // its left edge one frame width before x 228, at y 12. For example, a 160
                        // px image gives 20 px frames placed at x 208.
                        compassSprite = new Sprite(compassImage, compassImage.getWidth() / 8, compassImage.getHeight());
                        if (compassSprite != null) {
                            compassX = compassImage.getWidth() / 8;
                            compassSprite.setPosition(228 - compassX, 12);
                        }
                    }
                    // The ending image is loaded only once all 9 levels are unlocked.
                    if (Grid.unlockedLevels >= 9 && endingImage == null) {
                        endingImage = Image.createImage("/ending.png");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                //
                // Soft keys
                //
                if (softNextImage == null) {
                    softNextImage = Image.createImage("/soft_next.png");
                }
                if (softExitImage == null) {
                    softExitImage = Image.createImage("/soft_exit.png");
                }
                if (softBackImage == null) {
                    softBackImage = Image.createImage("/soft_back.png");
                }
                if (softMessageImage == null) {
                    softMessageImage = Image.createImage("/soft_message.png");
                }
                if (softPauseImage == null) {
                    softPauseImage = Image.createImage("/soft_pause.png");
                }
                if (softOkImage == null) {
                    softOkImage = Image.createImage("/soft_ok.png");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This is set even if some loads threw. Images that failed therefore stay null until
            // releaseImages runs and a new load is allowed.
            loaded = true;
        }
    }

    /**
     * Builds a new portrait image on every call; nothing is cached. Returns null for unknown ids
     * or if loading fails. On level 0 every id maps to its neutral portrait.
     */
    public static Image loadCharacterImage(int character) {
        try {
            switch (character) {
                case 2:
                    return Image.createImage("/Hector_nor.png");
                case 3:
                    return Image.createImage(Settings.level == 0 ? "/Hector_nor.png" : "/Hector_sus.png");
                case 4:
                    return Image.createImage(Settings.level == 0 ? "/Hector_nor.png" : "/Hector_fsm.png");
                case 5:
                    return Image.createImage(Settings.level == 0 ? "/Hector_nor.png" : "/Hector_ang.png");
                case 6:
                    return Image.createImage("/Tim.png");
                case 7:
                    return Image.createImage("/Billy_nor.png");
                case 8:
                    return Image.createImage(Settings.level == 0 ? "/Billy_nor.png" : "/Billy_sca.png");
                case 9:
                    return Image.createImage("/Roger_nor.png");
                case 10:
                    return Image.createImage(Settings.level == 0 ? "/Roger_nor.png" : "/Roger_sho.png");
                case 11:
                    return Image.createImage("/Paolo_nor.png");
                case 12:
                    return Image.createImage(Settings.level == 0 ? "/Paolo_nor.png" : "/Paolo_pun.png");
                case 13:
                    return Image.createImage("/Jimmy_nor.png");
                case 14:
                    return Image.createImage(Settings.level == 0 ? "/Jimmy_nor.png" : "/Jimmy_pun.png");
                case 15:
                    return Image.createImage("/Alberto.png");
                case 16:
                    return Image.createImage("/Keanu_nor.png");
                case 17:
                    return Image.createImage(Settings.level == 0 ? "/Keanu_nor.png" : "/Keanu_pun.png");
                default:
                    return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Drops every cached image and sprite reference so memory can be reclaimed, and reopens
     * loadImages for the next call. Texts are not touched here.
     */
    public static void releaseImages() {
        //
        // Touch controls
        //
        turnSprite = null;
        gasSprite = null;
        brakeSprite = null;
        //
        // Arrows
        //
        arrowVerticalSprite = null;
        arrowHorizontalSprite = null;
        //
        // Compass
        //
        compassSprite = null;
        //
        // Police sprites
        //
        policeVerSprite = null;
        policeHorSprite = null;
        policeDiagSprite = null;
        policeSprite = null;
        //
        // Car sprites
        //
        carSprite = null;
        carVerSprite = null;
        carHorSprite = null;
        carDiagSprite = null;
        //
        // Traffic sprites
        //
        trafficSprite = null;
        trafficVerSprite = null;
        trafficHorSprite = null;
        trafficDiagSprite = null;
        //
        // Tileset sprites
        //
        tilesetSprite = null;
        //
        // Player / Citizen
        //
        citizenSprite = null;
        playerSprite = null;
        //
        // Fonts
        //
        menuFontSprite = null;
        dialogFontSprite = null;
        //
        // Corner
        //
        cornerSprite = null;
        phoneFontSprite = null;
        softExitImage = null;
        skyline = null;
        menuFontImage = null;
        dialogFontImage = null;
        joystickPad = null;
        joystickBorder = null;
        turnImage = null;
        gasImage = null;
        brakeImage = null;
        arrowVerticalImage = null;
        softBackImage = null;
        arrowHorizontalImage = null;
        buttonNormal = null;
        softPauseImage = null;
        softMessageImage = null;
        endingImage = null;
        menuBackground = null;
        compassImage = null;
        carVerImage = null;
        carHorImage = null;
        carDiagImage = null;
        policeVerImage = null;
        policeHorImage = null;
        policeDiagImage = null;
        trafficVerImage = null;
        trafficHorImage = null;
        trafficDiagImage = null;
        verBarImage = null;
        tilesetImage = null;
        citizenImage = null;
        playerImage = null;
        cornerImage = null;
        horBarImage = null;
        phoneImage = null;
        softOkImage = null;
        softNextImage = null;
        phoneFontImage = null;
        shade = null;
        buttonSelected = null;
        logoImage = null;
        loaded = false;
        // Screen 3 keeps its current state; any other screen is reset.
        if (GameCanvas.screenId != 3) {
            GameCanvas.resetScreen();
        }
        System.gc();
    }

    public static void releaseTexts() {
        texts = null;
        portraitIds = null;
        System.gc();
    }

    public static void useEnglish() {
        languageIndex = 1;
    }

    /**
     * Reads the text file for the menu (level 0) or for a mission. For example, languageIndex 1
     * and level 4 open "/ENG-mission4.txt".
     */
    public static void loadTexts(int level) {
        if (texts != null) {
            // Clears portraitIds as well as texts, so a menu load leaves no portrait ids from the
            // previous mission behind.
            releaseTexts();
        }
        InputStream iStream = null;
        if (languageIndex == -1) {
            iStream = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + languagePrefixes[0] + (level == 0 ? textFileNames[0] : (textFileNames[1] + level)) + ".txt");
        } else {
            iStream = ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + languagePrefixes[languageIndex] + (level == 0 ? textFileNames[0] : (textFileNames[1] + level)) + ".txt");
        }
        try {
            // The header is a line count followed by a second number, which is read and discarded.
            int numLines = Grid.readNumber(iStream);
            Grid.readNumber(iStream);
            texts = new String[numLines];
            // Only mission files carry per-line portrait ids. Menu texts leave portraitIds null.
            if (level != 0) {
                portraitIds = new int[numLines];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If reading the header failed, texts stays null and nothing more is read.
        if (texts != null) {
            try {
                for (int i = 0; i < texts.length; i++) {
                    if (level != 0) {
                        // In mission files each line is preceded by two numbers. The first is kept
                        // and the second is skipped.
                        portraitIds[i] = Grid.readNumber(iStream);
                        Grid.readNumber(iStream);
                    }
                    texts[i] = Grid.readLine(iStream);
                }
                // The stream is closed only when every line was read without error.
                iStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
