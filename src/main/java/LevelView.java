/*
 * Runs one side-scrolling fight level. loadLevel builds the per-type scenery tables, tinted effect
 * frames and enemy image sets from LevelData. update advances one game tick: the intro script,
 * spawning, enemy and player hit checks, falling onto floor segments and stage transitions. paint
 * draws the layers back to front, then the actors sorted by posY, then the HUD. scroll moves the
 * camera and shifts every on-screen object and the visible index window of each layer; a screen x
 * is world x plus cameraX, which runs from zero downward. phase (−2 no level, −1 intro, 0 play, 1
 * ending) gates update and paint; initPlayer must run before loadLevel, which calls methods on the
 * player.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state lives in the package-visible fields declared at the end of the class, so other classes
 * in the package can read and set them directly.
 */
public class LevelView {
   /**
    * images needs at least 19 entries: 0–2 for coins, 3 for the sparks of a blow, 4–15 for three
    * hit effects of four frames each, and 16–18 for placards. phase −2 marks no level loaded;
    * unloadLevel sets it too.
    */
   public LevelView(int screenWidth, int screenHeight, Image[] images, Image[] images2) {
      this.phase = -2;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      // The field keeps the constructor's second image array for the energy HUD icons and the
      // between-stage prompt. loadLevel has a parameter of the same name that shadows this field,
      // and it never reassigns the field.
      this.hudImages = images2;

      // ── Tinted fade variants for the coin sprites ──
      this.coinSprites = new Sprite[3];
      // Each coin sprite gets three frames of the same source image, all tinted with one color and
      // with the second argument stepping 150, 50, 0. update picks one of the three coins at
      // random for each landed blow on a small enemy.
      for (int i = 0; i < this.coinSprites.length; i++) {
         Image[] frames = new Image[3];
         frames[0] = MediaUtil.tintImage(images[i], 13631488, 150, 20);
         frames[1] = MediaUtil.tintImage(images[i], 13631488, 50, 20);
         frames[2] = MediaUtil.tintImage(images[i], 13631488, 0, 20);
         this.coinSprites[i] = new Sprite(17);
         this.coinSprites[i].setFrames(frames);
      }

      // ── Sparks of a blow ──
      this.sparkImages = new Image[4];
      // Four tints of one source image, stepping 200, 150, 50, 0. They are handed to
      // player.takeHit and target.hit as the spark frames for each blow.
      this.sparkImages[0] = MediaUtil.tintImage(images[3], 13631488, 200, 20);
      this.sparkImages[1] = MediaUtil.tintImage(images[3], 13631488, 150, 20);
      this.sparkImages[2] = MediaUtil.tintImage(images[3], 13631488, 50, 20);
      this.sparkImages[3] = MediaUtil.tintImage(images[3], 13631488, 0, 20);

      // ── hitEffects array ──
      this.hitEffects = new Sprite[3];
      // Each hit effect takes one block of four source images in reverse order: block 4–7 yields
      // frames 7, 6, 5, 4, so frame 0 is the last image of the block. The three blocks are 4–7,
      // 8–11 and 12–15.
      Image[] frames = new Image[4];
      frames[0] = MediaUtil.tintImage(images[7], 3211977, 0, 0);
      frames[1] = MediaUtil.tintImage(images[6], 3211977, 0, 0);
      frames[2] = MediaUtil.tintImage(images[5], 3211977, 0, 0);
      frames[3] = MediaUtil.tintImage(images[4], 3211977, 0, 0);
      this.hitEffects[0] = new Sprite(20);
      this.hitEffects[0].setFrames(frames);
      Image[] frames2 = new Image[4];
      frames2[0] = MediaUtil.tintImage(images[11], 3211977, 0, 0);
      frames2[1] = MediaUtil.tintImage(images[10], 3211977, 0, 0);
      frames2[2] = MediaUtil.tintImage(images[9], 3211977, 0, 0);
      frames2[3] = MediaUtil.tintImage(images[8], 3211977, 0, 0);
      this.hitEffects[1] = new Sprite(33);
      this.hitEffects[1].setFrames(frames2);
      Image[] frames3 = new Image[4];
      frames3[0] = MediaUtil.tintImage(images[15], 3211977, 0, 0);
      frames3[1] = MediaUtil.tintImage(images[14], 3211977, 0, 0);
      frames3[2] = MediaUtil.tintImage(images[13], 3211977, 0, 0);
      frames3[3] = MediaUtil.tintImage(images[12], 3211977, 0, 0);
      // hitEffects[2] is also the slot update uses for every kind-9 enemy, whether it is hit or
      // dying, so its block should suit that enemy.
      this.hitEffects[2] = new Sprite(3);
      this.hitEffects[2].setFrames(frames3);

      // ── Placard images ──
      this.placards = new Image[3];
      // placards are passed to every regular (non-boss) Enemy that update spawns.
      this.placards[0] = images[16];
      this.placards[1] = images[17];
      this.placards[2] = images[18];
   }

   /**
    * Builds the player's doubled frame table and four effect frame sets, then replaces player with
    * a new Fighter. It must run before loadLevel, because loadLevel calls player.init and
    * player.setPosition on that object.
    */
   public void initPlayer(Image[] images) {
      // The table is twice the input length: slot i holds the source frame and slot i +
      // images.length holds its replaceWhite variant. For example, 12 input frames give 24 slots,
      // and frame 3's variant sits at 15.
      Image[] fullImgs = new Image[images.length * 2];

      // Copy first half directly
      for (int i = 0; i < images.length; i++) {
         fullImgs[i] = images[i];
      }

      // Second half: transformed copies of the first half
      for (int i = images.length; i < images.length * 2; i++) {
         fullImgs[i] = MediaUtil.replaceWhite(images[i - images.length], 0, 2);
      }

      // Load player effect image and build its shade frames
      Image effect = MediaUtil.loadPng("fighteEffect");

      // The three copies use copyImage modes 2, 1, and 1 applied to the mode-2 copy. playerEffects
      // keeps the order plain, mode 2, mode 1, mode 1 of mode 2, the same four-layer order
      // loadLevel uses for generic enemies.
      Image effectLarge = MediaUtil.copyImage(effect, 2);

      Image effectRight = MediaUtil.copyImage(effect, 1);

      Image effectRightLarge = MediaUtil.copyImage(effectLarge, 1);

      Image[][] playerEffects = new Image[4][];
      playerEffects[0] = MediaUtil.makeShadeFrames(effect, 1579230);

      playerEffects[1] = MediaUtil.makeShadeFrames(effectLarge, 1579230);

      playerEffects[2] = MediaUtil.makeShadeFrames(effectRight, 1579230);

      playerEffects[3] = MediaUtil.makeShadeFrames(effectRightLarge, 1579230);

      player = new Fighter(fullImgs, playerEffects, this.screenWidth, this.screenHeight);
   }

   /**
    * Resets all per-level state from LevelData and builds scenery, UI and enemy image tables.
    * levelType must be 1 to 4: only those branches set stopPositions and the cloud and hill tables
    * that scroll and paint read. Order matters: levelImages is set before the type-1 banner reads
    * it, stopPositions before safeRight, and the layers before the visibility scans.
    */
   public void loadLevel(LevelData level, Image[] bgImages, int[] enemyKinds,
         Vector spriteFrameSets, Image[] uiImages, Image[] hudImages) {

      // ── Extract level config fields ──────────────────────────────
      this.levelType = level.type;
      // maxSpawn caps how many actors may be on screen at once; it is raised to 5 when the type-4
      // boss appears. maxFoes separately caps how many spawn per stage.
      this.maxSpawn = 2;
      this.stageTotal = level.stages;
      this.gameOverFlag = false;
      this.bossActive = false;
      // A layer entry whose image index is below imageSplit is a composites entry drawn through
      // drawLayerRow. An index at or above it is drawn as a single levelImages image.
      this.imageSplit = level.splitIndex;

      // ── Cloud and hill layer setup (type-specific) ───────────────
      if (this.levelType == 2) {
         // Cloud tables are parallel: entry i draws levelImages[cloudIdx[i]] at (cameraX +
         // cloudX[i], cloudY[i]). cloudX must be in ascending order, because scroll walks the
         // cloudStart/cloudEnd window over neighbouring entries.
         this.cloudIdx = new int[] { 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 23, 21, 22, 23, 21, 21, 21, 21, 21,
               21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 23, 21, 22, 23, 21, 22, 23, 21,
               21, 22, 23, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22 };
         this.cloudX = new int[] { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 445, 456, 488, 634, 645, 677, 709,
               741, 773, 805, 837, 869, 901, 933, 965, 997, 1029, 1061, 1093, 1125, 1157, 1189, 1221, 1253, 1285, 1317,
               1349, 1775, 1786, 1818, 1960, 1971, 2003, 2068, 2079, 2111, 2143, 2200, 2211, 2243, 2275, 2307, 2339,
               2371, 2403, 2435, 2467, 2499, 2531, 2563, 2595, 2627, 2659, 2691, 2723 };
         this.cloudY = new int[] { 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166, 164, 161, 166, 164, 161, 161,
               161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166,
               164, 161, 166, 164, 161, 166, 164, 161, 161, 166, 164, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161,
               161, 161, 161, 161, 161, 161, 166 };
         // Hill tables follow the same parallel, ascending-x layout as the clouds, and are drawn
         // with the hillStart/hillEnd window.
         this.hillIdx = new int[] { 25, 25, 26, 26, 20, 25, 26, 26, 26, 26, 26, 26, 25, 26, 26, 25, 26, 20, 26, 26, 25,
               25, 20, 26, 26, 20, 25, 26, 25, 26, 25, 26, 25, 25, 26, 26, 25, 25, 20, 26 };
         this.hillX = new int[] { 353, 370, 410, 418, 499, 546, 560, 566, 572, 578, 584, 601, 1402, 1418, 1435, 1446,
               1452, 1518, 1607, 1613, 1624, 1664, 1698, 1847, 1896, 1916, 2154, 2183, 2731, 2793, 2833, 2873, 2982,
               2998, 3015, 3191, 3208, 3259, 3352, 3477 };
         this.hillY = new int[] { 176, 176, 158, 158, 163, 176, 158, 158, 158, 158, 158, 158, 176, 158, 158, 176, 158,
               163, 158, 158, 176, 176, 163, 158, 158, 163, 176, 158, 176, 158, 176, 158, 176, 176, 158, 158, 176,
               176, 163, 158 };
      } else if (this.levelType == 1) {
         // Type 1 places 40 copies of image 18 at a stride of 101, so x runs 0, 101, …, 3939, all
         // at y 181.
         this.cloudIdx = new int[40]; // 40 entries, all = 18
         this.cloudX = new int[40];
         this.cloudY = new int[40];
         for (int i = 0; i < 40; i++) {
            this.cloudIdx[i] = 18;
            this.cloudX[i] = i * 101;
            this.cloudY[i] = 181;
         }
         this.hillIdx = new int[] { 12, 13, 10, 11, 12, 13, 10, 11, 12, 13, 10, 11, 12, 13, 10, 11, 12, 13, 10, 11 };
         this.hillX = new int[] { 197, 214, 310, 327, 576, 597, 774, 791, 1155, 1176, 1471, 1488, 1812, 1833, 2195,
               2212, 2579, 2600, 2979, 2996 };
         this.hillY = new int[] { 97, 131, 101, 134, 97, 131, 101, 134, 97, 131, 101, 134, 97, 131, 101, 134, 97, 131,
               101, 134 };
      } else if (this.levelType == 3) {
         this.cloudIdx = new int[58]; // 58 entries, all = 1
         this.cloudX = new int[58];
         this.cloudY = new int[58];
         for (int i = 0; i < 58; i++) {
            this.cloudIdx[i] = 1;
            // The −4 offset shifts the whole row left, so entry 0 sits at −4 and entry 57 at 3872.
            this.cloudX[i] = i * 68 - 4; // stride 68, offset -4
            this.cloudY[i] = 183;
         }
         // Type 3 hills all use image 0 at y 176. Only hillX is given per entry, and it must be as
         // long as hillIdx, because scroll bounds hillEnd by hillX.length.
         this.hillIdx = new int[47]; // 47 entries, all = 0
         this.hillY = new int[47];
         for (int i = 0; i < 47; i++) {
            this.hillIdx[i] = 0;
            this.hillY[i] = 176;
         }
         this.hillX = new int[] { 68, 79, 158, 180, 248, 259, 485, 553, 564, 643, 711, 722, 858, 869, 948, 1027, 1231,
               1367, 1378, 1446, 1525, 1536, 1547, 1705, 1784, 1784, 2010, 2021, 2089, 2190, 2258, 2326, 2473, 2541,
               2620, 2756, 2846, 2936, 3004, 3015, 3184, 3252, 3320, 3421, 3432, 3500, 3601 };
         // Signs exist only for type 3. paint draws them at parallax/2 + signX, and parallax
         // itself moves at half the camera's delta, so signs drift at about a quarter of the
         // camera speed.
         this.signIdx = new int[] { 18, 18, 17, 18, 17, 18, 17, 16, 17, 16, 17, 18, 18, 16, 17, 16, 16 };
         this.signX = new int[] { 6, 56, 107, 252, 296, 362, 398, 422, 504, 632, 654, 737, 768, 959, 979, 998, 1099 };
         this.signY = new int[] { 35, 36, 34, 37, 30, 41, 34, 44, 40, 39, 50, 37, 38, 40, 48, 36, 31 };
      } else if (this.levelType == 4) {
         this.cloudIdx = new int[] { 1, 1, 2, 3, 4, 1, 1, 1, 1, 1, 2, 3, 4, 1, 2, 3, 4, 1, 1, 1, 2, 4, 1, 1, 1, 1, 2,
               3, 4, 1, 1, 1, 1, 1 };
         this.cloudX = new int[] { 0, 100, 200, 243, 275, 321, 421, 521, 621, 721, 821, 864, 896, 942, 1042, 1085, 1117,
               1163, 1263, 1363, 1463, 1506, 1552, 1652, 1752, 1852, 1952, 1995, 2027, 2073, 2173, 2273, 2373, 2473 };
         this.cloudY = new int[] { 177, 177, 155, 159, 157, 177, 177, 177, 177, 177, 155, 159, 157, 177, 155, 159, 157,
               177, 177, 177, 155, 157, 177, 177, 177, 177, 155, 159, 157, 177, 177, 177, 177, 177 };
         this.hillIdx = new int[] { 7, 7, 0, 9, 0, 7, 8, 7, 7, 7, 8, 0, 9, 0, 7, 0, 0, 9, 0, 9, 0, 7, 7, 7, 8, 0, 8, 0,
               8, 7, 7, 7, 9, 0, 9, 7, 9, 9, 0, 0, 0, 9, 9, 0, 0, 7, 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 7, 7, 9, 9, 0, 7,
               7, 9, 0, 9, 0, 9, 9, 0, 0, 0, 9, 9, 9, 0, 0, 7, 7, 7, 7, 7, 8, 0, 0, 8, 0, 7, 8, 9, 0, 7, 7, 7, 7, 7,
               9 };
         this.hillX = new int[] { 0, 37, 47, 89, 116, 131, 168, 183, 220, 257, 294, 309, 324, 350, 365, 402, 417, 432,
               459, 474, 501, 516, 553, 590, 627, 642, 657, 672, 687, 702, 739, 776, 813, 840, 855, 881, 918, 945, 972,
               987, 1002, 1017, 1044, 1071, 1086, 1100, 1137, 1174, 1211, 1248, 1285, 1322, 1359, 1374, 1389, 1404,
               1419, 1434, 1471, 1508, 1535, 1562, 1577, 1614, 1651, 1678, 1693, 1720, 1736, 1763, 1790, 1805, 1820,
               1835, 1862, 1889, 1916, 1931, 1946, 1983, 2020, 2057, 2094, 2131, 2146, 2161, 2176, 2191, 2206, 2243,
               2258, 2285, 2300, 2337, 2374, 2411, 2448, 2485 };
         // hillY is sized from hillIdx, so the type-4 tables stay the same length with every hill
         // at y 24.
         this.hillY = new int[this.hillIdx.length];
         for (int i = 0; i < this.hillIdx.length; i++) {
            this.hillY[i] = 24;
         }
      }

      // ── Load type-specific UI sprites ────────────────────────────
      ImageLoader loader = new ImageLoader();
      Image dimHighlight;
      Image fullHighlight;
      if (level.type == 1) {
         // hudImages here is the parameter, not the field. The ticker's eight frames are 200, 150,
         // then 50 twice and 0 four times, so the last tint is held longest before the sprite runs
         // out.
         dimHighlight = MediaUtil.tintImage(hudImages[2], 35305, 50, 20);
         fullHighlight = MediaUtil.tintImage(hudImages[2], 35305, 0, 20);
         Image[] animTicker = new Image[8];
         animTicker[0] = MediaUtil.tintImage(hudImages[2], 35305, 200, 20);
         animTicker[1] = MediaUtil.tintImage(hudImages[2], 35305, 150, 20);
         animTicker[2] = dimHighlight;
         animTicker[3] = dimHighlight;
         animTicker[4] = fullHighlight;
         animTicker[5] = fullHighlight;
         animTicker[6] = fullHighlight;
         animTicker[7] = fullHighlight;
         this.ticker = new Sprite(17);
         this.ticker.setFrames(animTicker);
         // effects is the particle system update starts with start(19) on kind-11 hits, on a
         // kind-12 boss's death and on a kind-9 death. Only types 1 and 2 create it.
         this.effects = new ParticleSystem(2, 20, 10, 10, hudImages[0], hudImages[1], 16777215, 0, 5);
         // ── Load 5 help hint images from "help.c" ──
         this.hintImages = new Image[5];
         // Only type 1 loads hintImages. paint reads them only when promptShown is true, and only
         // the type-1 intro script sets that flag.
         loader.loadFrames(this.hintImages, "help.c", 0, 5);
      }
      if (level.type == 2) {
         dimHighlight = MediaUtil.tintImage(hudImages[0], 35305, 50, 20);
         fullHighlight = MediaUtil.tintImage(hudImages[0], 35305, 0, 20);
         Image[] animTicker = new Image[8];
         animTicker[0] = MediaUtil.tintImage(hudImages[0], 35305, 200, 20);
         animTicker[1] = MediaUtil.tintImage(hudImages[0], 35305, 150, 20);
         animTicker[2] = dimHighlight;
         animTicker[3] = dimHighlight;
         animTicker[4] = fullHighlight;
         animTicker[5] = fullHighlight;
         animTicker[6] = fullHighlight;
         animTicker[7] = fullHighlight;
         this.ticker = new Sprite(17);
         this.ticker.setFrames(animTicker);
         // Only type 2 has a swingBar. update launches it when a kind-12 enemy's ATTACK4 lands,
         // and scroll and update shift it with the camera.
         this.swingBar = new SwingBar(4, 20, 0, 0, hudImages[1], hudImages[2], hudImages[3], 16777215, 0, 10, 17);
         this.effects = new ParticleSystem(2, 30, 10, 10, hudImages[4], hudImages[5], 16777215, 0, 5);
      }

      // ── Enemy spawning setup ─────────────────────────────────────
      this.spawnList = level.spawnList;
      this.activeFoes = 0;
      this.enemyKinds = enemyKinds;
      this.enemyAnims = new Vector();
      this.spriteFrames = new Vector();
      // spriteFrameSets, enemyKinds, spriteFrames and enemyAnims are parallel, so slot ai in each
      // belongs to the same enemy. update spawns regular enemies by randomRange(0, 2) and builds
      // the boss from slot 2, so at least three sets are expected.
      for (int ai = 0; ai < spriteFrameSets.size(); ai++) {
         Image[] baseFrames = (Image[]) spriteFrameSets.elementAt(ai);
         // This is the same doubling as initPlayer, except that kind 14 skips the replaceWhite
         // loop and leaves the second half of its table null.
         Image[] fullFrames = new Image[baseFrames.length * 2];
         for (int j = 0; j < baseFrames.length; j++) {
            fullFrames[j] = baseFrames[j];
         }
         if (enemyKinds[ai] != 14) {
            for (int j = baseFrames.length; j < baseFrames.length * 2; j++) {
               fullFrames[j] = MediaUtil.replaceWhite(baseFrames[j - baseFrames.length], 0, 2);
            }
         }
         // Frames 4 and 9 of a kind-2 table are palette-mapped. drawMarkers draws exactly these
         // two frames as the kind-2 ground markers.
         if (enemyKinds[ai] == 2) {
            fullFrames[4] = MediaUtil.mapPaletteImage(fullFrames[4], 16711680, 255);
            fullFrames[9] = MediaUtil.mapPaletteImage(fullFrames[9], 16776960, 255);
         }
         this.spriteFrames.addElement(fullFrames);
         Image effectSplit;
         Image effectSplit2;
         Image effectImg;
         Image effectSplit3;
         // Every entry in enemyAnims is an Image[4][]. Layers 0 and 1 hold effect frames built
         // from a source image and its mode-2 copy; layers 2 and 3 are optional and left null when
         // the kind has none.
         if (this.enemyKinds[ai] == 9) {
            Image[] bombNormal = new Image[3];
            loader.loadFrames(bombNormal, "e" + this.enemyKinds[ai] + ".c", 0, 3);
            Image[] bombSplit = new Image[3];
            for (int j = 0; j < 3; j++) {
               bombSplit[j] = MediaUtil.copyImage(bombNormal[j], 2);
            }
            Image[][] layers = new Image[4][];
            // Kind 9's three loaded frames are tinted with one color for layer 0, and their mode-2
            // copies with another color for layer 1.
            layers[0] = new Image[] { MediaUtil.tintImage(bombNormal[0], 203773, 0, 0),
                  MediaUtil.tintImage(bombNormal[1], 203773, 0, 0), MediaUtil.tintImage(bombNormal[2], 203773, 0, 0) };

            layers[1] = new Image[] { MediaUtil.tintImage(bombSplit[0], 1579230, 0, 0),
                  MediaUtil.tintImage(bombSplit[1], 1579230, 0, 0), MediaUtil.tintImage(bombSplit[2], 1579230, 0, 0) };

            layers[2] = null;
            layers[3] = null;
            this.enemyAnims.addElement(layers);
         } else if (this.enemyKinds[ai] == 4) {
            Image[] groan = new Image[5];
            loader.loadFrames(groan, "e" + this.enemyKinds[ai] + ".c", 0, 5);
            Image[] groanSplit = new Image[5];
            for (int j = 0; j < 5; j++) {
               groanSplit[j] = MediaUtil.copyImage(groan[j], 2);
            }
            Image[][] layers = new Image[4][];
            // Kind 4 recolors frames 3, 2, 1, 0 in that reversed order for layers 0 and 1. Frame 4
            // is kept apart and expanded by makeRecolorFrames into layers 2 and 3.
            layers[0] = new Image[] { MediaUtil.recolorImage(groan[3], 0, 0, 0),
                  MediaUtil.recolorImage(groan[2], 0, 0, 0), MediaUtil.recolorImage(groan[1], 0, 0, 0),
                  MediaUtil.recolorImage(groan[0], 0, 0, 0) };

            layers[1] = new Image[] { MediaUtil.recolorImage(groanSplit[3], 0, 0, 0),
                  MediaUtil.recolorImage(groanSplit[2], 0, 0, 0), MediaUtil.recolorImage(groanSplit[1], 0, 0, 0),
                  MediaUtil.recolorImage(groanSplit[0], 0, 0, 0) };

            layers[2] = MediaUtil.makeRecolorFrames(groan[4], 0);
            layers[3] = MediaUtil.makeRecolorFrames(groanSplit[4], 0);
            this.enemyAnims.addElement(layers);
         } else if (this.enemyKinds[ai] == 13) {
            Image[] knife = new Image[3];
            loader.loadFrames(knife, "e" + this.enemyKinds[ai] + ".c", 0, 3);
            Image[] knifeSplit = new Image[3];
            for (int j = 0; j < 3; j++) {
               knifeSplit[j] = MediaUtil.copyImage(knife[j], 2);
            }
            Image[][] layers = new Image[4][];
            // Kind 13 also stores its three knife frames reversed, as 2, 1, 0, in both directions.
            layers[0] = new Image[] { MediaUtil.recolorImage(knife[2], 12451840, 0, 0),
                  MediaUtil.recolorImage(knife[1], 12451840, 0, 0), MediaUtil.recolorImage(knife[0], 12451840, 0, 0) };

            layers[1] = new Image[] { MediaUtil.recolorImage(knifeSplit[2], 12451840, 0, 0),
                  MediaUtil.recolorImage(knifeSplit[1], 12451840, 0, 0),
                  MediaUtil.recolorImage(knifeSplit[0], 12451840, 0, 0) };

            layers[2] = null;
            layers[3] = null;
            this.enemyAnims.addElement(layers);
            // Kind 13 replaces any ticker built above with two frames of its own table, so that
            // table needs at least 24 slots. update uses this ticker as kind 13's projectile and
            // hit box, and type-3 paint moves it along the boss's arc.
            this.ticker = new Sprite(17);
            this.ticker.setFrames(new Image[] { fullFrames[22], fullFrames[23] });
         } else {
            // Generic enemy: load effect image, recolor for shade animations
            effectImg = MediaUtil
                  .loadPng("e" + this.enemyKinds[ai] + "effect");
            effectSplit = MediaUtil.copyImage(effectImg, 2);
            // Kinds 2 and 12 share one shade color and have no extra layers.
            if (this.enemyKinds[ai] == 2 || this.enemyKinds[ai] == 12) {
               Image[][] layers = new Image[4][];
               layers[0] = MediaUtil.makeShadeFrames(effectImg, 16750080);
               layers[1] = MediaUtil.makeShadeFrames(effectSplit, 16750080);
               layers[2] = null;
               layers[3] = null;
               this.enemyAnims.addElement(layers);
            } else if (this.enemyKinds[ai] == 11) {
               Image[][] layers = new Image[4][];
               layers[0] = MediaUtil.makeShadeFrames(effectImg, 16750080);
               layers[1] = MediaUtil.makeShadeFrames(effectSplit, 16750080);
               // Kind 11 adds single frames 20 and 47 of its own doubled table as layers 2 and 3,
               // so that table must have at least 48 slots.
               layers[2] = new Image[] { fullFrames[20] };
               layers[3] = new Image[] { fullFrames[47] };
               this.enemyAnims.addElement(layers);
            } else if (this.enemyKinds[ai] == 3) {
               Image[][] layers = new Image[4][];
               layers[0] = MediaUtil.makeShadeFrames(effectImg, 5439884);
               layers[1] = MediaUtil.makeShadeFrames(effectSplit, 5439884);
               layers[2] = null;
               layers[3] = null;
               this.enemyAnims.addElement(layers);

            } else if (this.enemyKinds[ai] == 5) {
               Image[][] layers = new Image[4][];
               layers[0] = MediaUtil.makeRecolorFrames(effectImg, 14680064);
               layers[1] = MediaUtil.makeRecolorFrames(effectSplit, 14680064);
               layers[2] = null;
               layers[3] = null;
               this.enemyAnims.addElement(layers);
            } else {
               // Remaining kinds build all four layers from the plain, mode-2, mode-1 and
               // mode-1-of-mode-2 images, matching the player's effect layout.
               effectSplit2 = MediaUtil.copyImage(effectImg, 1);
               effectSplit3 = MediaUtil.copyImage(effectSplit, 1);
               Image[][] layers = new Image[4][];
               layers[0] = MediaUtil.makeShadeFrames(effectImg, 1579230);
               layers[1] = MediaUtil.makeShadeFrames(effectSplit, 1579230);
               layers[2] = MediaUtil.makeShadeFrames(effectSplit2, 1579230);
               layers[3] = MediaUtil.makeShadeFrames(effectSplit3, 1579230);
               this.enemyAnims.addElement(layers);
            }
         }
      }

      // ── Extract map layers from level data ───────────────────────
      this.groundLayer = level.groundLayer;
      this.frontLayer = level.frontLayer;
      this.backLayer = level.backLayer;

      // ── Store background images ───────────────────────────────────
      this.levelImages = bgImages;

      // ── Type-specific stop positions & scroll limits ─────────────
      if (this.levelType == 2) {
         // Stop positions are the right-hand camera limits, one per stage, in screen widths. For
         // example, screenWidth 176 puts the first stop at 352, so stage 1 lets cameraX go down to
         // −352.
         this.stopPositions = new int[] { this.screenWidth * 2, this.screenWidth * 4, this.screenWidth * 6,
               this.screenWidth * 8, this.screenWidth * 10, this.screenWidth * 12, this.screenWidth * 14,
               this.screenWidth * 16, this.screenWidth * 18, this.screenWidth * 20 };
         // These are the starting sky colors. Type-2 paint blends them toward later colors as the
         // camera passes stops 2, 4 and 6.
         this.skyTop = 43263;
         this.skyBottom = 15395327;
         this.bonusBanner = new MessageBox(1, 2, 0, 0, hudImages[9], null, null, 65280, 0, 0, 17);
         Image[] landingFrames = new Image[4];
         landingFrames[0] = MediaUtil.recolorImage(hudImages[8], 16777215, 150, 20);
         landingFrames[1] = MediaUtil.recolorImage(hudImages[8], 16777215, 50, 20);
         landingFrames[2] = MediaUtil.recolorImage(hudImages[7], 16777215, 0, 20);
         landingFrames[3] = MediaUtil.recolorImage(hudImages[6], 16777215, 0, 20);
         this.landingEffect = new Sprite(33);
         this.landingEffect.setFrames(landingFrames);
         // The initial cloud window covers the first screenWidth/32 + 1 entries. For example,
         // 176/32 = 5 gives entries 0–5, which fits the 32-pixel spacing of the first type-2
         // clouds.
         this.cloudEnd = this.screenWidth / 32;
         this.hillEnd = 1;
      } else if (this.levelType == 1) {
         // Type 1 nudges three stops off the even pattern. With screenWidth 176, the second stop
         // is 176·4 + 50 = 754 and the third is 1056 − 150 = 906.
         this.stopPositions = new int[] { this.screenWidth * 2, this.screenWidth * 4 + 50, this.screenWidth * 6 - 150,
               this.screenWidth * 8 - 100, this.screenWidth * 10, this.screenWidth * 12, this.screenWidth * 14,
               this.screenWidth * 18, this.screenWidth * 20, this.screenWidth * 22 };
         this.skyTop = 0;
         this.skyBottom = 6969779;
         // This banner draws levelImages 1–3, which is why levelImages is assigned from bgImages
         // earlier in this method.
         this.bonusBanner = new MessageBox(2, 50, 0, 0, this.levelImages[1], this.levelImages[2], this.levelImages[3],
               16777215, 0, 0, 17);
         this.cloudEnd = 1;
         this.hillEnd = 1;
      } else if (this.levelType == 3) {
         this.stopPositions = new int[] { this.screenWidth * 2, this.screenWidth * 4, this.screenWidth * 6,
               this.screenWidth * 8, this.screenWidth * 10, this.screenWidth * 12, this.screenWidth * 14,
               this.screenWidth * 16, this.screenWidth * 18, this.screenWidth * 20 };
         this.cloudEnd = 2;
         this.hillEnd = 1;
         this.signStart = 0;
         this.signEnd = 2;
      } else if (this.levelType == 4) {
         this.stopPositions = new int[] { this.screenWidth * 2, this.screenWidth * 4, this.screenWidth * 6,
               this.screenWidth * 8, this.screenWidth * 10, this.screenWidth * 12, 2260 };
         this.cloudEnd = 1;
         this.hillEnd = 6;
         // Type 4 skips the back and front visibility scans. Setting the last indices to −2 makes
         // paint's inclusive loops, which start at a first index of 0 or more, draw nothing from
         // those layers.
         this.lastBackVisible = -2;
         this.lastFrontVisible = -2;
      }

      // Common scroll limits (all types)
      this.cloudStart = 0;
      this.hillStart = 0;
      // stageIndex is 1-based, so stage n's right limit is stopPositions[n − 1].
      this.stageIndex = 1;
      this.safeLeft = 0;
      this.safeRight = this.stopPositions[this.stageIndex - 1];

      // ── Reset state ───────────────────────────────────────────────
      this.tick = 0;
      this.dropping = false;
      this.phase = -1; // intro phase
      this.actors = new Vector();
      // composites holds one int[][] piece list per composite image index, read by drawLayerRow.
      this.composites = level.composites;

      // ── Camera from level data ────────────────────────────────────
      this.cameraX = level.startX;
      this.parallax = level.startX;
      this.scrollBase = level.startX;
      this.cameraY = level.startY;

      if (this.levelType != 4) {
         // Front layer: find first/last tiles near the visible screen
         for (int i = 0; i < this.frontLayer[0].length; i++) {
            if (this.frontLayer[1][i] > -this.cameraX - 80) {
               this.firstFrontVisible = i;
               break;
            }
         }
         for (int i = this.firstFrontVisible; i < this.frontLayer[0].length; i++) {
            if (this.frontLayer[1][i] > -this.cameraX + this.screenWidth) {
               this.lastFrontVisible = i;
               break;
            }
         }

         // Back layer
         for (int i = 0; i < this.backLayer[0].length; i++) {
            // The back layer is tested against parallax rather than cameraX, with a 10-pixel left
            // margin.
            if (this.backLayer[1][i] > -this.parallax - 10) {
               this.firstBackVisible = i;
               break;
            }
         }
         for (int i = this.firstBackVisible; i < this.backLayer[0].length; i++) {
            if (this.backLayer[1][i] > -this.parallax + this.screenWidth) {
               this.lastBackVisible = i;
               break;
            }
         }
      }

      // Type 1 has no ground layer work: paint and scroll both skip it for that type.
      if (this.levelType != 1) {
         for (int i = 0; i < this.groundLayer[0].length; i++) {
            if (this.groundLayer[1][i] > -this.cameraX - 10) {
               this.firstGroundVisible = i;
               break;
            }
         }
         for (int i = this.firstGroundVisible; i < this.groundLayer[0].length; i++) {
            if (this.groundLayer[1][i] > -this.cameraX + this.screenWidth) {
               this.lastGroundVisible = i;
               break;
            }
         }
      }

      // scrollOffset positions the repeating type-2 bottom strip; scroll keeps it between minus
      // one image width and 0.
      this.scrollOffset = 0;

      // ── Floor segments ────────────────────────────────────────────
      this.floors = level.floors;

      // ── Load player ───────────────────────────────────────────────
      this.player.init(uiImages);

      if (this.levelType == 1) {
         this.player.setPosition(-20, 0);
      } else {
         this.player.setPosition(100, 100);
      }
      // Starting in FALL lets update's fall code find a floor under the player and land them.
      this.player.setState(Constants.FALL);
      // worldX is the first point of the fall path that update tests against the floors, and
      // scroll shifts it with the camera.
      this.player.worldX = 100;

      // ── Map rendering image assignments ──────────────────────────
      if (this.levelType == 2) {
         // Image 27 is the bottom strip that type-2 paint cycles every tick; it is recolored here
         // once per load.
         this.levelImages[27] = MediaUtil.replaceOpaqueColor(this.levelImages[27], 1862270976);
      }

      if (this.levelType == 2) {
         // Tile map built from the level mask
         int[][] tileData = MediaUtil.buildMask(level.mask, 2, 400, 10, 10);
         Image[] tileImgs = new Image[1];
         tileImgs[0] = MediaUtil.loadPng("map");
         try {
            this.tileMap = buildTileMap(tileImgs, 400, 2, 10, 10, tileData);
         } catch (Exception ex) {
         }
         // The map starts at the camera's x on a fixed row, 178 for type 2 and 175 for type 4.
         // scroll moves it by each delta afterwards.
         this.tileMap.setPosition(this.cameraX, 178);
      } else if (this.levelType == 4) {
         int[][] tileData = MediaUtil.buildMask(level.mask, 2, 300, 10, 10);
         Image[] tileImgs = new Image[1];
         tileImgs[0] = MediaUtil.loadPng("map");
         try {
            this.tileMap = buildTileMap(tileImgs, 300, 2, 10, 10, tileData);
         } catch (Exception ex) {
         }
         this.tileMap.setPosition(this.cameraX, 175);
      }
   }

   /**
    * Copies tileData cell by cell into a new TileMap sized to the screen. setCell takes (col,
    * row), while tileData is indexed [row][col].
    */
   private TileMap buildTileMap(Image[] tileImgs, int columns, int rows, int tileW, int tileH, int[][] tileData)
         throws IOException {
      TileMap map = new TileMap(columns, rows, tileImgs, tileW, tileH, this.screenWidth, this.screenHeight);

      for (int row = 0; row < rows; row++) {
         for (int col = 0; col < columns; col++) {
            map.setCell(col, row, tileData[row][col]);
         }
      }

      return map;
   }

   /**
    * Draws in a fixed order, so later items cover earlier ones: backdrop, back layer, banner,
    * front layer, ground, depth-sorted actors, drop markers, coins, hit effects, swing bar,
    * particles, ticker, prompts, strips, hills, overlay banner, clouds, end image and finally the
    * HUD bars.
    */
   public void paint(Graphics g) {
      if (this.levelType == 2) {
         // Sky gradient: blends over 120 pixels after each of 3 stop positions.
         if (this.cameraX < -this.stopPositions[2] && this.cameraX > -this.stopPositions[2] - 120) {
            this.skyTop = MediaUtil.blendColor(43263, 12292329,
                  -this.cameraX - this.stopPositions[2], 120);
            this.skyBottom = MediaUtil.blendColor(15395327, 15377070,
                  -this.cameraX - this.stopPositions[2], 120);
         } else if (this.cameraX < -this.stopPositions[4] && this.cameraX > -this.stopPositions[4] - 120) {
            this.skyTop = MediaUtil.blendColor(12292329, 262717,
                  -this.cameraX - this.stopPositions[4], 120);
            this.skyBottom = MediaUtil.blendColor(15377070, 7627444,
                  -this.cameraX - this.stopPositions[4], 120);
         } else if (this.cameraX < -this.stopPositions[6] && this.cameraX > -this.stopPositions[6] - 120) {
            this.skyTop = MediaUtil.blendColor(262717, 589901,
                  -this.cameraX - this.stopPositions[6], 120);
            this.skyBottom = MediaUtil.blendColor(7627444, 5066061,
                  -this.cameraX - this.stopPositions[6], 120);
         }
         this.drawGradient(g, this.skyTop, this.skyBottom, 20, 100);
         // No setColor precedes this fill, so it uses the last band color drawGradient set. That
         // is 78/80 of the way to skyBottom, not skyBottom itself.
         g.fillRect(0, 100, this.screenWidth, 86);
      } else if (this.levelType == 1) {
         g.setColor(this.skyTop);
         g.fillRect(0, 20, this.screenWidth, 70);
         this.drawGradient(g, this.skyTop, 394910, 70, 145);
         this.drawGradient(g, 394910, this.skyBottom, 145, 176);
         // Image 4 moves left 10 pixels per stage: stage 3 draws it at x 90.
         g.drawImage(this.levelImages[4], 120 - this.stageIndex * 10, 40, 20);
      } else if (this.levelType == 3) {
         g.setColor(4357375);
         g.fillRect(0, 20, this.screenWidth, this.screenHeight - 56);
         g.drawImage(this.levelImages[19], 0, 20, 20);

         for (int i = this.signStart; i <= this.signEnd; i++) {
            g.drawImage(this.levelImages[this.signIdx[i]], this.parallax / 2 + this.signX[i], this.signY[i], 20);
         }
      } else if (this.levelType == 4) {
         g.setColor(0);
         g.fillRect(0, 20, this.screenWidth, this.screenHeight - 40);
      }

      // Back layer: indices below imageSplit are composite entries
      for (int i = this.firstBackVisible; i <= this.lastBackVisible; i++) {
         if (this.backLayer[0][i] < this.imageSplit) {
            this.drawLayerRow(g, this.backLayer[0][i], this.backLayer[1][i] + this.parallax, this.backLayer[2][i]);
         } else {
            g.drawImage(this.levelImages[this.backLayer[0][i]], this.backLayer[1][i] + this.parallax,
                  this.backLayer[2][i], 20);
         }
      }

      // Types 1 and 2 create bonusBanner, so this call is limited to them. Type 1 draws the banner
      // a second time later with overlay set.
      if (this.levelType <= 2) {
         this.bonusBanner.draw(g);
      }

      for (int i = this.firstFrontVisible; i <= this.lastFrontVisible; i++) {
         if (this.frontLayer[0][i] < this.imageSplit) {
            this.drawLayerRow(g, this.frontLayer[0][i], this.frontLayer[1][i] + this.cameraX, this.frontLayer[2][i]);
         } else {
            g.drawImage(this.levelImages[this.frontLayer[0][i]], this.frontLayer[1][i] + this.cameraX,
                  this.frontLayer[2][i], 20);
         }
      }

      if (this.levelType != 1) {
         for (int i = this.firstGroundVisible; i <= this.lastGroundVisible; i++) {
            g.drawImage(this.levelImages[this.groundLayer[0][i]], this.groundLayer[1][i] + this.cameraX,
                  this.groundLayer[2][i], 20);
         }
      }

      // Merge player + actors into a single depth-sorted draw list
      Vector drawList = new Vector();

      for (int i = 0; i < this.actors.size(); i++) {
         drawList.addElement(this.actors.elementAt(i));
      }

      drawList.addElement(this.player);
      int count = drawList.size();

      for (int pass = 0; pass < count; pass++) {
         for (int k = 0; k < count - pass - 1; k++) {
            Actor a1 = (Actor) drawList.elementAt(k);
            Actor a2 = (Actor) drawList.elementAt(k + 1);
            if (a1.posY > a2.posY) {
               drawList.setElementAt(a2, k);
               drawList.setElementAt(a1, k + 1);
            }
         }
      }

      // The red fill comes after the scenery but before the actors, so the actors remain visible
      // on top of it.
      if (this.gameOverFlag) {
         g.setColor(200, 0, 0);
         g.fillRect(0, 20, this.screenWidth, this.screenHeight - 40);
      }

      for (int i = 0; i < drawList.size(); i++) {
         Entity e = (Entity) drawList.elementAt(i);
         if (e == this.player) {
            this.player.paint(g);
         } else {
            ((Enemy) e).draw(g);
         }
      }

      // dropping is set by beginDrop when a kind-2 enemy spawns, and gameOver clears it.
      if (this.dropping) {
         this.drawMarkers(g);
      }

      int k;
      for (k = 0; k < this.coinSprites.length; k++) {
         this.coinSprites[k].draw(g);
      }

      for (k = 0; k < this.hitEffects.length; k++) {
         this.hitEffects[k].draw(g);
      }

      if (this.swingBar != null) {
         this.swingBar.draw(g);
      }

      if (this.effects != null) {
         this.effects.paint(g);
      }

      // Type 2 draws the ticker and then 14 copies of its current frame stepping 20 pixels left:
      // from x 200 the copies land at 180 down to −80. Type 1 draws 7 copies stepping 20 pixels
      // down instead.
      if (this.levelType == 2) {
         this.ticker.draw(g);
         if (this.ticker.framesLeft > 0) {
            for (k = 1; k < 15; k++) {
               g.drawImage(this.ticker.frames[this.ticker.framesLeft], this.ticker.x - k * 20, this.ticker.y,
                     this.ticker.anchor);
            }
         }
      } else if (this.levelType == 1) {
         this.ticker.draw(g);
         if (this.ticker.framesLeft > 0) {
            for (k = 1; k < 8; k++) {
               g.drawImage(this.ticker.frames[this.ticker.framesLeft], this.ticker.x, this.ticker.y + k * 20,
                     this.ticker.anchor);
            }
         }
      } else if (this.levelType == 3) {
         // The type-3 ticker here is the kind-13 sprite set in loadLevel. Each frame it moves 6
         // pixels toward the boss's facing, and frameCounter drives a 10-frame vertical arc. The
         // first half goes −6, +6, +12, +18, +24 (net +54) and the second half +30, −30, −24, −18,
         // −12 (net −54), so it returns to the same height. framesLeft is refilled to 2 to keep it
         // showing.
         if (this.bossActive) {
            Enemy boss = (Enemy) this.actors.elementAt(0);
            if (boss.attacking) {
               if (boss.facing == Constants.LEFT) {
                  this.ticker.x -= 6;
               } else {
                  this.ticker.x += 6;
               }

               int half = boss.frameCounter / 5 % 2;
               int step = boss.frameCounter % 5;
               if (half == 0) {
                  if (step == 0) {
                     this.ticker.y -= 6;
                  } else {
                     this.ticker.y += 6 * step;
                  }
               } else if (step == 0) {
                  this.ticker.y += 30;
               } else {
                  this.ticker.y -= 36 - 6 * step;
               }

               this.ticker.draw(g);
               if (this.ticker.framesLeft == 0) {
                  this.ticker.framesLeft = 2;
               }
            }
         }
      }

      // update holds tick on one value while waiting for each tutorial step, so the matching hint
      // stays drawn. Hints 0–3 show at ticks 20–23 and hint 4 at tick 34.
      if (this.phase == -1) {
         if (this.promptShown && this.tick == 20) {
            g.drawImage(this.hintImages[0], 0, 30, 20);
         } else if (this.promptShown && this.tick == 21) {
            g.drawImage(this.hintImages[1], 0, 30, 20);
         } else if (this.promptShown && this.tick == 22) {
            g.drawImage(this.hintImages[2], 0, 30, 20);
         } else if (this.promptShown && this.tick == 23) {
            g.drawImage(this.hintImages[3], 0, 30, 20);
         } else if (this.promptShown && this.tick == 34) {
            g.drawImage(this.hintImages[4], 0, 30, 20);
         }
      } else if (this.phase == 0) {
         // This condition matches the one that lets scroll start a stage transition: all maxFoes
         // spawned, none left on screen and more stages to go. The prompt image is shown while the
         // player still has to walk right.
         if (this.activeFoes >= this.maxFoes && this.actors.size() == 0 && !this.transitioning
               && this.stageIndex < this.stageTotal) {
            g.drawImage(this.hudImages[2], 100, 100, 20);
         }
      }

      if (this.levelType == 2) {
         // The strip is drawn only over three camera ranges. With screenWidth 176 and cameraX
         // −600, −776 < −326 and −600 > −642, so it shows. It draws screenWidth/23 + 2 copies, 9
         // for a width of 176.
         if (this.cameraX - this.screenWidth < -326 && this.cameraX > -642
               || this.cameraX - this.screenWidth < -1357 && this.cameraX > -2204
               || this.cameraX - this.screenWidth < -2730 && this.cameraX > -4000) {
            for (k = 0; k < this.screenWidth / 23 + 2; k++) {
               g.drawImage(this.levelImages[24], this.scrollOffset + k * this.levelImages[24].getWidth(),
                     this.screenHeight - 37, 20);
            }
         }
      }

      // Hill decorations
      for (int i = this.hillStart; i <= this.hillEnd; i++) {
         g.drawImage(this.levelImages[this.hillIdx[i]], this.cameraX + this.hillX[i], this.hillY[i], 20);
      }

      if (this.levelType == 1) {
         this.bonusBanner.overlay = true;
         this.bonusBanner.draw(g);
         this.bonusBanner.overlay = false;
      }

      if (this.levelType == 2) {
         this.landingEffect.draw(g);
         // Image 27 strip shifts by 5 pixels per tick
         if (this.cameraX - this.screenWidth < -326 && this.cameraX > -642
               || this.cameraX - this.screenWidth < -1357 && this.cameraX > -2204
               || this.cameraX - this.screenWidth < -2730 && this.cameraX > -4000) {
            // The strip's x offset cycles 0, −5, −10, −15 with tick % 4, regardless of how the
            // camera has moved.
            for (int i = 0; i < this.screenWidth / 23 + 2; i++) {
               if (this.tick % 4 == 0) {
                  g.drawImage(this.levelImages[27], i * this.levelImages[27].getWidth(), this.screenHeight - 45, 20);
               } else if (this.tick % 4 == 1) {
                  g.drawImage(this.levelImages[27], -5 + i * this.levelImages[27].getWidth(), this.screenHeight - 45,
                        20);
               } else if (this.tick % 4 == 2) {
                  g.drawImage(this.levelImages[27], -10 + i * this.levelImages[27].getWidth(), this.screenHeight - 45,
                        20);
               } else if (this.tick % 4 == 3) {
                  g.drawImage(this.levelImages[27], -15 + i * this.levelImages[27].getWidth(), this.screenHeight - 45,
                        20);
               }
            }
         }
      }

      // Clouds
      for (int i = this.cloudStart; i <= this.cloudEnd; i++) {
         g.drawImage(this.levelImages[this.cloudIdx[i]], this.cameraX + this.cloudX[i], this.cloudY[i], 20);
      }

      // The end image rises 2 pixels per tick from y 180. Once tick passes 65 this decrement
      // cancels update's increment, so tick hovers at 66 and the image settles at y 180 − 132 =
      // 48.
      if (this.phase == 1) {
         g.setColor(16748544);
         g.drawImage(this.endImage, 80, 180 - this.tick * 2, 20);
         if (this.tick > 65) {
            this.tick--;
         }
      }

      // The top and bottom HUD bands are painted after the scene so they cover anything that
      // scrolled beneath them.
      g.setColor(0, 0, 0);
      g.fillRect(0, this.screenHeight - 32, this.screenWidth, 32);
      g.fillRect(0, 0, this.screenWidth, 24);
      g.setColor(200, 200, 0);
      // Boss bar width is health·100 / maxHealth, so 30 of 60 gives 50 px. actors[0] must be the
      // boss whenever bossActive is set.
      if (this.bossActive) {
         g.drawImage(this.levelImages[this.levelImages.length - 1], 10, this.screenHeight - 30, 20);
         Enemy boss = (Enemy) this.actors.elementAt(0);
         g.setColor(250, 60, 0);
         g.fillRoundRect(36, this.screenHeight - 12, boss.health * 100 / boss.maxHealth, 2, 5, 5);
      }

      // The energy bar is energy·38/50 pixels wide: 50 gives 38 pixels and 25 gives 19. It uses
      // the current color, which is yellow, or orange when the boss bar above has just set it.
      g.fillRect(50, 10, this.player.energy * 38 / 50, 5);
      g.drawImage(this.hudImages[0], 10, 0, 20);
      g.drawImage(this.hudImages[1], 40, 2, 20);
   }

   /**
    * Accepts movement only from STAND, WALK, HURT or FALL when no transition is running, or from
    * DASH at subState 6. The transitioning check is not applied to the DASH case.
    */
   public void handleInput(int dir) {
      if (this.player.state != Constants.DASH) {
         if (this.player.state != Constants.STAND && this.player.state != Constants.WALK
               && this.player.state != Constants.HURT && this.player.state != Constants.FALL || this.transitioning) {
            return;
         }
      } else if (this.player.subState != 6) {
         return;
      }

      // With no direction the player stands and the method returns. HURT and FALL fall through, so
      // applyInput and the fall check still run for them.
      if (dir == Constants.NONE) {
         if (this.player.state != Constants.HURT && this.player.state != Constants.FALL) {
            this.player.setState(Constants.STAND);
            return;
         }
      } else if (this.player.state != Constants.DASH) {
         this.player.moveDir = dir;
         if (this.player.state != Constants.HURT && this.player.state != Constants.FALL) {
            this.player.setState(Constants.WALK);
            this.player.startAction(9, 0);
         }
      }

      // col stays {0, 0} when the player touches the tile map, so that case never scrolls. Types 1
      // and 3 have no tileMap and always take the walk path.
      int[] col = { 0, 0 };
      this.player.applyInput(dir);

      if (this.tileMap != null && this.player.collidesWith(this.tileMap)) {
         this.player.moveBy(1, 0);
      } else {
         this.player.moveBy(1, 0);
         col = this.player.walk(dir);
      }

      // The camera follows only when walk reports horizontal movement with a zero second value,
      // and col[0] becomes the scroll delta.
      if (col[0] != 0 && col[1] == 0) {
         this.scroll(col[0]);
      }

      // Leaving the current floor limits, shifted by scrollBase into screen space, hands the
      // player to startFall.
      if (this.player.state != Constants.HURT && (this.player.posX > this.player.limits[1] + this.scrollBase
            || this.player.posX < this.player.limits[0] + this.scrollBase)) {
         this.player.startFall();
      }
   }

   // ── Main loop ────────────────────────────────────────────────────────
   public void update() {
      // The comparison uses tick's old value, so tick runs 0 to 101 and then wraps to 0.
      if (this.tick++ > 100) {
         this.tick = 0;
      }

      this.handleInput(this.player.input);

      if (this.phase == -1) {
         // Only type 1 has a scripted intro; other types switch to play on their first tick.
         if (this.levelType == 1) {
            // At tick 1 the player is placed at (5, 186) and bound to the last floor, then walks
            // right automatically for ticks 2–19.
            if (this.tick == 1) {
               this.player.setState(Constants.WALK);
               this.player.setPosition(5, 186);
               this.player.limits = this.floors[this.floors.length - 1];
            } else if (this.tick < 20) {
               this.player.input = Constants.RIGHT;
            } else if (this.tick == 20) {
               this.player.input = Constants.NONE;
               this.player.setState(Constants.STAND);
               this.promptShown = true;
            } else if (this.tick == 21) {
               if (this.player.state == Constants.ATTACK1 && this.player.combo > 2) {
                  this.promptShown = true;
               } else {
                  // Because update increments tick first, decrementing here brings the same tick
                  // value back next frame. The script waits on this step, and paint keeps showing
                  // the previous hint.
                  this.tick--;
               }
            } else if (this.tick == 22) {
               if (this.promptShown) {
                  this.player.combo--;
               }

               if (this.player.state == Constants.ATTACK2 && this.player.combo > 2) {
                  this.promptShown = true;
               } else {
                  this.tick--;
               }
            } else if (this.tick == 23) {
               if (this.promptShown) {
                  this.player.combo--;
               }

               if (this.player.state == Constants.ATTACK3 && this.player.combo > 3) {
                  this.promptShown = true;
               } else {
                  this.tick--;
               }
            } else if (this.tick == 24) {
               if (this.promptShown) {
                  this.player.combo--;
               }

               if (this.player.state == Constants.STAND) {
                  this.promptShown = true;
               } else {
                  this.tick--;
               }
            } else if (this.tick == 35) {
               this.tick--;
               if (this.player.state == Constants.SPECIAL) {
                  this.phase = 0;
               }
            }
         } else if (this.tick > 0) {
            this.phase = 0;
         }
      } else if (this.phase == 0) {
         int index;
         // During a transition the camera advances 4 pixels per tick and the player is nudged back
         // by the same amount. This continues until posX drops below 50.
         if (this.transitioning) {
            this.scroll(-4);
            this.player.nudge(-4, 0);
            if (this.player.posX < 50) {
               this.transitioning = false;
               if (this.stageIndex == 5) {
                  if (this.levelType == 2) {
                     this.bonusBanner.setBounds(0, this.screenHeight / 3, this.screenWidth, this.screenHeight / 3);
                     this.bonusBanner.show(10, 0, 1);
                  } else if (this.levelType == 1) {
                     this.bonusBanner.setBounds(0, 0, this.screenWidth, this.screenHeight - 35);
                     this.bonusBanner.show(10, 0, 1);
                  }
               }

               this.activeFoes = 0;
               // safeLeft moves just past the previous stop, so the player cannot scroll back into
               // a cleared stage. With stops 352 and 704 and stageIndex 3, it becomes 754.
               this.safeLeft = this.stopPositions[this.stageIndex - 2] + 50;
               // Entering the last stage brings in the boss built from slot 2 and sets bossActive.
               // paint then treats actors[0] as the boss.
               if (this.stageIndex == this.stageTotal) {
                  this.bossActive = true;
                  Image[] bossFrames = (Image[]) this.spriteFrames.elementAt(2);
                  Image[][] bossAnims = (Image[][]) this.enemyAnims.elementAt(2);
                  Actor boss = new Enemy(bossFrames, bossAnims, this.enemyKinds[2], this.screenWidth, this.spawnList);
                  this.activeFoes++;
                  if (this.levelType == 4) {
                     boss.setPosition(this.cameraX + 2410, 186);
                     this.maxSpawn = 5;
                  } else {
                     boss.setPosition(this.screenWidth + 100, 0);
                  }

                  this.actors.addElement(boss);
               }
            }
            // Transition ticks skip spawning, enemy logic, effects and player.advanceFrame.
            return;
         } else {
            // Only picks 0 and 1 spawn: 0 enters from the left and 1 from the right. Kind 9 enters
            // at y 60 and every other kind at y 90 with a random x offset.
            if (this.actors.size() < this.maxSpawn && this.activeFoes < this.maxFoes) {
               int pick = MediaUtil.randomRange(0, 20);
               if (pick < 2) {
                  // On type 4's last stage, slot 1 enters at a fixed spot with its own animation.
                  // It is not counted in activeFoes.
                  if (this.stageIndex == this.stageTotal && this.levelType == 4) {
                     Image[] frames = (Image[]) this.spriteFrames.elementAt(1);
                     Image[][] anims = (Image[][]) this.enemyAnims.elementAt(1);
                     Enemy spawned = new Enemy(frames, this.placards, anims, this.enemyKinds[1], this.screenWidth);
                     spawned.setPosition(this.cameraX + 2445, 160);
                     spawned.setAnim(7, 20, 40);
                     this.actors.addElement(spawned);
                  } else {
                     int slot = MediaUtil.randomRange(0, 2);
                     // A kind-2 spawn starts the drop markers, which drawMarkers then follows.
                     if (this.enemyKinds[slot] == 2) {
                        this.beginDrop();
                     }

                     Image[] frames = (Image[]) this.spriteFrames.elementAt(slot);
                     Image[][] anims = (Image[][]) this.enemyAnims.elementAt(slot);
                     Actor spawned = new Enemy(frames, this.placards, anims, this.enemyKinds[slot],
                           this.screenWidth);
                     this.activeFoes++;
                     if (pick == 0) {
                        if (this.enemyKinds[slot] == 9) {
                           spawned.setPosition(-50, 60);
                        } else {
                           spawned.setPosition(MediaUtil.randomRange(-100, -50), 90);
                        }
                     } else if (this.enemyKinds[slot] == 9) {
                        spawned.setPosition(this.screenWidth + 50, 60);
                     } else {
                        spawned.setPosition(MediaUtil.randomRange(this.screenWidth + 50, this.screenWidth + 100),
                              90);
                     }

                     this.actors.addElement(spawned);
                  }
               }
            }

            // The loop stops once the player dies. Each removal steps i back so the element that
            // moved into slot i is still visited.
            for (int i = 0; i < this.actors.size() && this.player.state != Constants.DEAD; i++) {
               Enemy enemy = (Enemy) this.actors.elementAt(i);
               // Enemies more than 150 pixels off either side, and kind-2 enemies outside the safe
               // window or below y 180, are removed when their kind is below 10. The count is
               // decremented so a replacement can spawn. Kinds 10 and up fall through and keep
               // updating.
               if (enemy.posX < -150 || enemy.posX > this.screenWidth + 150
                     || enemy.kind == 2 && (enemy.posX - this.cameraX < this.safeLeft
                           || enemy.posX - this.cameraX > this.safeRight || enemy.posY > 180)) {
                  if (enemy.kind < 10) {
                     this.actors.removeElementAt(i);
                     this.activeFoes--;
                     i--;
                     continue;
                  }
               } else if (enemy.removable) {
                  this.actors.removeElementAt(i);
                  i--;
                  this.player.addEnergy(1);
                  continue;
               }

               enemy.update(this.player, this.tileMap, this.levelType, this.scrollBase, this.floors);
               if (enemy.attacking) {
                  int[] bounds;
                  // Kind 13's attack is tested against its ticker's bounds. The first two values
                  // are raised by 4 and the last two lowered by 4, a tighter box than the sprite
                  // itself.
                  if (enemy.kind == 13) {
                     bounds = this.ticker.getBounds();
                     bounds[0] += 4;
                     bounds[1] += 4;
                     bounds[2] -= 4;
                     bounds[3] -= 4;
                  } else {
                     bounds = enemy.hitBox.getBounds();
                  }

                  // A blinking player cannot be hit. On contact the state is forced to HURT before
                  // takeHit, with ATTACK1 passed as the hit type.
                  if (!this.player.blinking && this.player.overlaps(bounds)) {
                     this.player.state = Constants.HURT;
                     this.player.takeHit(enemy.power, Constants.ATTACK1, enemy.side, this.sparkImages);
                     if (enemy.kind == 11) {
                        this.effects.start(19);
                        this.effects.moveTowards(this.player.posX, this.player.posY - 30, this.player.posX,
                              this.player.posY - 30);
                     }

                     // On death, actors is cut down to the killer, which onGrab is called on, and
                     // gameOver runs. advanceStage later relies on that enemy being actors[0].
                     if (this.player.state == Constants.DEAD) {
                        this.actors.removeAllElements();
                        this.actors.addElement(enemy);
                        enemy.onGrab();
                        this.gameOver();
                        break;
                     }
                     // After a contact hit, the rest of this enemy's checks are skipped for the
                     // tick.
                     continue;
                  }
               }

               // States from ATTACK1 up to 46 are melee. Each kind deals damage only at specific
               // stage values, so an attack lands on particular frames rather than for its whole
               // animation.
               if (enemy.state >= Constants.ATTACK1 && enemy.state < 46) {
                  if (!this.player.blinking) {
                     boolean inReach = false;
                     if (enemy.kind == 1 && enemy.stage == 5 || enemy.kind == 12 && enemy.stage == 3) {
                        inReach = true;
                     } else if (enemy.kind == 3) {
                        if (enemy.state == Constants.ATTACK1 && enemy.stage == 2) {
                           inReach = true;
                        } else if (enemy.state == Constants.ATTACK2 && enemy.stage == 2) {
                           inReach = true;
                        }
                     } else if (enemy.kind == 11) {
                        if (enemy.stage == 3) {
                           inReach = true;
                        }
                     } else if (enemy.kind == 4) {
                        if (enemy.state == Constants.ATTACK1 && (enemy.stage == 2 || enemy.stage == 4)) {
                           inReach = true;
                        } else if (enemy.state == Constants.ATTACK2 && enemy.stage == 2) {
                           inReach = true;
                        }
                     } else if (enemy.kind == 5) {
                        if (enemy.stage == 4) {
                           inReach = true;
                        }
                     } else if (enemy.kind == 13) {
                        if (enemy.state == Constants.ATTACK5 && enemy.stage == 3) {
                           inReach = true;
                        } else if (enemy.state == Constants.ATTACK4 && enemy.stage == 10) {
                           // At stage 10 of ATTACK4, kind 13 launches the ticker 30 pixels to its
                           // side and 55 above its feet.
                           if (enemy.side == Constants.LEFT) {
                              this.ticker.reset(2, enemy.posX - 30, enemy.posY - 55);
                           } else if (enemy.side == Constants.RIGHT) {
                              this.ticker.reset(2, enemy.posX + 30, enemy.posY - 55);
                           }
                        }
                     }

                     if (inReach && this.player.overlaps(enemy.hitBox.getBounds())) {
                        this.player.takeHit(enemy.power, enemy.state, enemy.side, this.sparkImages);
                        if (enemy.kind == 12 && enemy.state == Constants.ATTACK4) {
                           this.swingBar.setOrigin(this.player.posX, this.player.posY);
                           if (enemy.side == Constants.LEFT) {
                              this.swingBar.launch(10, 15, 2);
                           } else {
                              this.swingBar.launch(10, -15, 2);
                           }
                        }

                        if (this.player.state == Constants.DEAD) {
                           this.actors.removeAllElements();
                           this.actors.addElement(enemy);
                           enemy.onGrab();
                           this.gameOver();
                           break;
                        }
                     }
                  }
               } else if (enemy.state == Constants.SPECIAL) {
                  if (enemy.kind == 12) {
                     if (enemy.stage == 10) {
                        MediaUtil.playTrack(13);
                        if (enemy.side == Constants.LEFT) {
                           this.ticker.reset(8, enemy.posX - 26, enemy.posY - 40);
                        } else if (enemy.side == Constants.RIGHT) {
                           // On the right side the ticker starts 26 + 290 pixels out rather than
                           // 26.
                           this.ticker.reset(8, enemy.posX + 26 + 290, enemy.posY - 40);
                        }
                     }

                     if (enemy.stage > 10 && !this.player.blinking) {
                        boolean inReach = false;
                        if (enemy.side == Constants.LEFT) {
                           if (this.player.posX < enemy.posX - 20) {
                              inReach = true;
                           }
                        } else if (this.player.posX > enemy.posX + 20) {
                           inReach = true;
                        }

                        if (inReach && this.player.posY > this.screenHeight - 80) {
                           this.player.takeHit(enemy.power, enemy.state, enemy.side, this.sparkImages);
                           if (this.player.state == Constants.DEAD) {
                              this.actors.removeAllElements();
                              this.actors.addElement(enemy);
                              enemy.onGrab();
                              this.gameOver();
                              break;
                           }
                        }
                     }
                  } else if (enemy.kind == 9) {
                     // Kind 9 starts the ticker at its own position on stage 2. After that it hits
                     // any player within 20 pixels horizontally, with no blinking check.
                     if (enemy.stage == 2) {
                        this.ticker.reset(8, enemy.posX, enemy.posY);
                     }

                     if (enemy.stage > 2 && this.player.posX > enemy.posX - 20 && this.player.posX < enemy.posX + 20) {
                        this.player.takeHit(enemy.power, enemy.state, enemy.side, this.sparkImages);
                        if (this.player.state == Constants.DEAD) {
                           this.actors.removeAllElements();
                           this.actors.addElement(enemy);
                           enemy.onGrab();
                           this.gameOver();
                           break;
                        }
                     }
                  } else if (enemy.kind == 5 && enemy.stage >= 4 && this.player.posY > 140) {
                     if (enemy.limitX < enemy.posX) {
                        if (this.player.posX > enemy.limitX && this.player.posX < enemy.posX) {
                           this.player.takeHit(enemy.power, enemy.state, enemy.side, this.sparkImages);
                           if (this.player.state == Constants.DEAD) {
                              this.actors.removeAllElements();
                              this.actors.addElement(enemy);
                              enemy.onGrab();
                              this.gameOver();
                              break;
                           }
                        }
                     } else if (this.player.posX > enemy.posX && this.player.posX < enemy.limitX) {
                        this.player.takeHit(enemy.power, enemy.state, enemy.side, this.sparkImages);
                        if (this.player.state == Constants.DEAD) {
                           this.actors.removeAllElements();
                           this.actors.addElement(enemy);
                           enemy.onGrab();
                           this.gameOver();
                           break;
                        }
                     }
                  }
               } else if (enemy.kind > 10 && enemy.state == Constants.DEAD) {
                  if (enemy.stage == 1) {
                     this.bossActive = false;
                     if (enemy.kind == 13) {
                        this.actors.removeAllElements();
                        this.actors.addElement(enemy);
                        enemy.onGrab();
                     }
                  } else if (enemy.stage == 16) {
                     this.phase = 1;
                     MediaUtil.switchTrack(17);
                     if (this.levelType == 4) {
                        this.endImage = MediaUtil.loadPng("pass");
                     } else {
                        this.endImage = MediaUtil.loadPng("complete");
                     }

                     this.tick = 0;
                     if (enemy.kind == 12) {
                        this.effects.start(19);
                        this.effects.moveTowards(enemy.posX, enemy.posY - 40, enemy.posX, enemy.posY - 30);
                     }
                  }

                  // A hit effect is restarted only when its previous run has finished, so a busy
                  // slot is skipped rather than cut short. Slot 0 is offset left by 40 or 10
                  // pixels depending on the enemy's side.
                  index = MediaUtil.randomRange(0, this.hitEffects.length);
                  if (this.hitEffects[index].framesLeft <= 0) {
                     if (index == 0) {
                        if (enemy.side == Constants.RIGHT) {
                           this.hitEffects[index].reset(4, enemy.posX - 40, enemy.posY - 44);
                        } else if (enemy.side == Constants.LEFT) {
                           this.hitEffects[index].reset(4, enemy.posX - 10, enemy.posY - 44);
                        }
                     } else {
                        this.hitEffects[index].reset(4, enemy.posX, enemy.posY - 40);
                     }
                  }
               } else if (enemy.kind == 9 && enemy.state == Constants.DEAD) {
                  // A dying kind 9 fires particles once at stage 6. hitEffects[2] follows its
                  // position every tick until it is removed.
                  if (enemy.stage == 6) {
                     this.effects.start(19);
                     MediaUtil.playTrack(12);
                     this.effects.moveTowards(enemy.posX, enemy.posY - 20, enemy.posX, enemy.posY - 20);
                  }

                  if (this.hitEffects[2].framesLeft <= 0) {
                     this.hitEffects[2].reset(4, enemy.posX, enemy.posY - 20);
                  }

                  this.hitEffects[2].x = enemy.posX;
                  this.hitEffects[2].y = enemy.posY - 20;
               }
            }

            if (this.player.state == Constants.FALL) {
               if (this.player.combo > 1) {
                  // The fall speed grows with combo: combo 3 drops 20 pixels this tick. The path
                  // from (worldX, posY) to (posX, nextY) is tested against each floor.
                  int nextY = this.player.posY + (this.player.combo - 1) * 10;
                  int[] path = new int[] { this.player.worldX, this.player.posY, this.player.posX, nextY };
                  boolean landed = false;

                  for (index = 0; index < this.floors.length; index++) {
                     int segStart = this.floors[index][0] + this.scrollBase;
                     int segEnd = this.floors[index][1] + this.scrollBase;
                     // A floor is tested only if it spans x 0 or starts inside the screen. With
                     // scrollBase −100, a floor at 200–400 becomes 100–300 and is tested on a
                     // 176-pixel screen, while one at −300 to −10 is skipped.
                     if (segStart <= 0 && segEnd > 0 || segStart > 0 && segStart < this.screenWidth) {
                        int[] landing = MediaUtil.lineIntersectX(path, segStart, segEnd,
                              this.floors[index][2]);
                        if (landing != null) {
                           this.player.setPosition(landing[0], landing[1]);
                           // With no direction held the landing clears input and stands the
                           // player; otherwise the player enters LAND.
                           if (this.player.holding == 0) {
                              this.player.input = Constants.NONE;
                              this.player.setState(Constants.STAND);
                           } else {
                              this.player.setState(Constants.LAND);
                           }

                           // A type-2 landing below y 180 plays landingEffect at the landing point
                           // with track 11.
                           if (this.levelType == 2 && landing[1] > 180) {
                              this.landingEffect.reset(4, this.player.posX, this.player.posY - 8);
                              MediaUtil.playTrack(11);
                           }

                           // The landed floor becomes limits, which handleInput checks to start
                           // the next fall.
                           this.player.limits = this.floors[index];
                           landed = true;
                           break;
                        }
                     }
                  }

                  if (!landed) {
                     this.player.posY = nextY;
                  }
               }

               // A held direction keeps steering the player while falling.
               if (this.player.holding != 0) {
                  this.handleInput(this.player.direction);
               }
            } else if (this.player.state != Constants.WALK) {
               if (this.player.state == Constants.DASH && this.player.subState == 6) {
                  this.handleInput(this.player.direction);
                  this.player.reduceDistance(6);
               } else if (this.player.state >= Constants.ATTACK1 && this.player.state < Constants.ATTACK5) {
                  // A swing hits only on the step where combo is 2, so each swing deals at most
                  // one blow to each overlapping target.
                  if (this.player.combo == 2) {
                     for (int i = 0; i < this.actors.size(); i++) {
                        Enemy target = (Enemy) this.actors.elementAt(i);
                        // A target can be hit unless it is down or is a kind-12 enemy with no
                        // health left. It must also have hittable set; kind 13 can always be hit.
                        if (target.state != Constants.DOWN && (target.kind != 12 || target.health > 0)
                              && (target.hittable || target.kind == 13)
                              && target.overlaps(this.player.hurtBox.getBounds())) {
                           // Kinds below 6 show a coin at three quarters of body height: posY 150
                           // with bodyHeight 40 puts it at 120. A kind 4 with health left blocks
                           // half the time with a flash and track 6.
                           if (target.kind < 6) {
                              if (target.kind == 4 && target.health > 0
                                    && MediaUtil.randomRange(0, 2) == 0) {
                                 target.flash(this.sparkImages);
                                 MediaUtil.playTrack(6);
                              } else {
                                 target.hit(this.player.power, this.player.state, null);
                                 MediaUtil.playTrack(4);
                                 this.coinSprites[MediaUtil.randomRange(0, this.coinSprites.length)]
                                       .reset(3, target.posX, target.posY - target.bodyHeight * 3 / 4);
                              }
                           } else if (target.kind == 9) {
                              if (this.hitEffects[2].framesLeft <= 0) {
                                 this.hitEffects[2].reset(4, target.posX, target.posY - 20);
                              }

                              target.hit(this.player.power, this.player.state, this.sparkImages);
                              MediaUtil.playTrack(7);
                           } else if (target.kind == 13 && MediaUtil.randomRange(0, 2) == 0) {
                              target.flash(this.sparkImages);
                              MediaUtil.playTrack(6);
                           } else {
                              index = MediaUtil.randomRange(0, this.hitEffects.length);
                              if (this.hitEffects[index].framesLeft <= 0) {
                                 if (index == 0) {
                                    if (target.side == Constants.RIGHT) {
                                       this.hitEffects[index].reset(4, target.posX - 30,
                                             target.posY - 44);
                                    } else if (target.side == Constants.LEFT) {
                                       this.hitEffects[index].reset(4, target.posX - 10,
                                             target.posY - 44);
                                    }
                                 } else {
                                    this.hitEffects[index].reset(4, target.posX, target.posY - 40);
                                 }
                              }

                              target.hit(this.player.power, this.player.state, this.sparkImages);
                              MediaUtil.playTrack(7);
                           }
                        }
                     }
                  }
               } else if (this.player.state == Constants.SPECIAL) {
                  // The special extends a line each tick. Any target the line crosses is hit, and
                  // the line end is clipped to the crossing point. combo becomes 7 after a hit and
                  // 8 after a block or once a kind-12 target has no health left.
                  if (this.player.combo > 1) {
                     this.player.updateLine();

                     for (int i = 0; i < this.actors.size(); i++) {
                        Enemy target = (Enemy) this.actors.elementAt(i);
                        if (target.state != Constants.DOWN && (target.kind <= 10 || target.health > 0)) {
                           int[] cross = MediaUtil.lineIntersectY(new int[] { this.player.lineStartX,
                                 this.player.lineEndX, this.player.markerX }, target.posY - target.bodyHeight,
                                 target.posY - target.bodyTop, target.posX);
                           if (cross != null) {
                              int effectSlot;
                              if (target.kind < 6) {
                                 if (target.kind == 4 && target.health > 0
                                       && MediaUtil.randomRange(0, 2) == 0) {
                                    target.flash(this.sparkImages);
                                    MediaUtil.playTrack(6);
                                    this.player.combo = 8;
                                 } else {
                                    target.hit(this.player.power, this.player.state, null);
                                    MediaUtil.playTrack(4);
                                    this.coinSprites[MediaUtil.randomRange(0, this.coinSprites.length)]
                                          .reset(3, target.posX, target.posY - target.bodyHeight * 3 / 4);
                                    this.player.combo = 7;
                                 }
                              } else if (target.kind == 13 && MediaUtil.randomRange(0, 2) == 0) {
                                 target.flash(this.sparkImages);
                                 MediaUtil.playTrack(6);
                                 this.player.combo = 8;
                              } else {
                                 effectSlot = MediaUtil.randomRange(0, this.hitEffects.length);
                                 if (this.hitEffects[effectSlot].framesLeft <= 0) {
                                    if (effectSlot == 0) {
                                       if (target.side == Constants.RIGHT) {
                                          this.hitEffects[effectSlot].reset(4, target.posX - 30, target.posY - 44);
                                       } else if (target.side == Constants.LEFT) {
                                          this.hitEffects[effectSlot].reset(4, target.posX - 10, target.posY - 44);
                                       }
                                    } else {
                                       this.hitEffects[effectSlot].reset(4, target.posX, target.posY - 40);
                                    }
                                 }

                                 target.hit(this.player.power, this.player.state, this.sparkImages);
                                 MediaUtil.playTrack(7);
                                 this.player.combo = 7;
                              }

                              this.player.lineEndX = cross[0];
                              this.player.lineEndY = cross[1];
                              if (target.kind == 12 && target.health <= 0) {
                                 this.player.combo = 8;
                              }
                           } else if (this.player.combo == 8 && target.kind == 12) {
                              int choice = MediaUtil.randomRange(0, 3);
                              if (choice == 0) {
                                 target.setState(Constants.RETREAT);
                              } else if (choice == 1) {
                                 target.setState(Constants.SPECIAL);
                                 MediaUtil.playTrack(13);
                              }
                           }
                        }
                     }
                  }
               } else if (this.player.state == Constants.LAND && this.levelType == 2 && this.player.posY > 180
                     && this.player.combo == 1) {
                  this.landingEffect.reset(4, this.player.posX, this.player.posY - 8);
               }
            }

            // Enemies tick only while the player is alive, which freezes the killer in place after
            // a death.
            if (this.player.state != Constants.DEAD) {
               for (int i = 0; i < this.actors.size(); i++) {
                  ((Enemy) this.actors.elementAt(i)).tick();
               }
            }

            if (this.effects != null) {
               this.effects.update();
            }

            if (this.bonusBanner != null) {
               this.bonusBanner.update();
            }

            // The swing bar moves by the player's speed, against the sign of its own velocity.
            if (this.swingBar != null && this.swingBar.active) {
               this.swingBar.update();
               if (this.swingBar.velocity < 0) {
                  this.swingBar.shift(this.player.speed, 0);
               } else {
                  this.swingBar.shift(-this.player.speed, 0);
               }
            }
         }
      } else if (this.phase == 1 && this.effects != null) {
         this.effects.update();
      }

      this.player.advanceFrame();
   }

   /**
    * Entry imgIdx of composites lists [image index, dx, dy] pieces, drawn relative to the given
    * offset. Anchor 20 is Graphics.TOP | Graphics.LEFT.
    */
   public void drawLayerRow(Graphics g, int imgIdx, int offsetX, int offsetY) {
      int[][] pieces = (int[][]) this.composites.elementAt(imgIdx);

      for (int i = 0; i < pieces.length; i++) {
         g.drawImage(this.levelImages[pieces[i][0]], offsetX + pieces[i][1], offsetY + pieces[i][2], 20);
      }

   }

   /**
    * Drops per-level data so it can be collected. The player and the constructor's sprites (coins,
    * hit effects, sparks, placards) stay for the next level.
    */
   public void unloadLevel() {
      this.phase = -2;
      this.groundLayer = null;
      this.frontLayer = null;
      this.backLayer = null;
      this.signIdx = null;
      this.signX = null;
      this.signY = null;
      this.cloudIdx = null;
      this.cloudX = null;
      this.cloudY = null;
      this.hillIdx = null;
      this.hillX = null;
      this.hillY = null;
      this.enemyKinds = null;
      this.floors = null;
      MediaUtil.clearVector(this.actors);
      MediaUtil.clearVector(this.pendingActors);
      MediaUtil.clearVector(this.spriteFrames);
      MediaUtil.clearVector(this.enemyAnims);
      MediaUtil.clearVector(this.composites);
      MediaUtil.clearVector(this.spawnList);
      this.levelImages = null;
      this.hintImages = null;
      this.endImage = null;
      this.tileMap = null;
      if (this.effects != null) {
         this.effects.release();
         this.effects = null;
      }

      if (this.bonusBanner != null) {
         this.bonusBanner.release();
         this.bonusBanner = null;
      }

      if (this.swingBar != null) {
         this.swingBar.release();
         this.swingBar = null;
      }

      if (this.landingEffect != null) {
         this.landingEffect.frames = null;
         this.landingEffect = null;
      }

      if (this.ticker != null) {
         this.ticker.frames = null;
         this.ticker = null;
      }

      if (this.player != null && this.player.effect != null) {
         this.player.effect = null;
         this.player.leftAttackImages = null;
         this.player.rightAttackImages = null;
      }

      System.gc();
   }

   /**
    * Keeps a five-point trail of player positions, with index 4 newest. If the camera has moved
    * since the last call, the stored points are first shifted by that change so they stay fixed in
    * the world: a camera move of −4 turns x 100 into 96.
    */
   private void drawMarkers(Graphics g) {
      if (this.lastCamX == this.cameraX && this.lastCamY == this.cameraY) {
         for (int i = 0; i < 4; i++) {
            this.trailX[i] = this.trailX[i + 1];
            this.trailY[i] = this.trailY[i + 1];
         }

         this.trailX[4] = this.player.posX;
         this.trailY[4] = this.player.posY;
      } else {
         for (int i = 0; i < 5; i++) {
            this.trailX[i] += this.cameraX - this.lastCamX;
            this.trailY[i] += this.cameraY - this.lastCamY;
         }

         for (int i = 0; i < 4; i++) {
            this.trailX[i] = this.trailX[i + 1];
            this.trailY[i] = this.trailY[i + 1];
         }

         this.trailX[4] = this.player.posX;
         this.trailY[4] = this.player.posY;
         this.lastCamX = this.cameraX;
         this.lastCamY = this.cameraY;
      }

      // Each standing kind-2 enemy reads the trail point matching its own actor index, so actor 0
      // follows the oldest point. While that point equals the player's current position, its
      // counter grows each paint, and at 10 the enemy attacks; this hit is applied from paint.
      for (int i = 0; i < this.actors.size(); i++) {
         Enemy enemy = (Enemy) this.actors.elementAt(i);
         if (enemy.kind == 2 && enemy.state == Constants.STAND) {
            if (this.trailX[i] == this.player.posX && this.trailY[i] == this.player.posY) {
               enemy.counter++;
               if (enemy.counter >= 10) {
                  enemy.setState(Constants.ATTACK1);
                  MediaUtil.playTrack(15);
                  this.player.takeHit(enemy.power, enemy.state, enemy.side, this.sparkImages);
                  enemy.counter = 0;
                  if (this.player.state == Constants.DEAD) {
                     this.actors.removeAllElements();
                     this.actors.addElement(enemy);
                     enemy.onGrab();
                     this.gameOver();
                     return;
                  }
               }

               // The marker alternates between frames 9 and 4 on even and odd ticks while closing
               // in, and shows frame 4 otherwise. Anchor 17 is Graphics.TOP | Graphics.HCENTER, 40
               // pixels above the trail point.
               if (this.tick % 2 == 0) {
                  g.drawImage(enemy.images[9], this.trailX[i], this.trailY[i] - 40, 17);
               } else {
                  g.drawImage(enemy.images[4], this.trailX[i], this.trailY[i] - 40, 17);
               }
            } else {
               enemy.counter = 0;
               g.drawImage(enemy.images[4], this.trailX[i], this.trailY[i] - 40, 17);
            }
         }
      }
   }

   /**
    * Moves the view by delta, where a negative delta moves it right. Past the left limit the move
    * is undone and the player's edge is set to LEFT. With safeLeft 0, cameraX −2 and delta +4, the
    * new value 2 is not below 0, so it returns to −2.
    */
   public void scroll(int delta) {
      this.cameraX += delta;
      if (this.cameraX >= -this.safeLeft) {
         this.player.edge = Constants.LEFT;
         this.cameraX -= delta;
      } else if (this.cameraX < -this.safeRight) {
         // At the right limit a cleared stage starts a transition and moves safeRight to the next
         // stop; otherwise the player's edge is set to RIGHT. The move is undone in both cases.
         // The stageTotal guard keeps the stop index below stageTotal, so stopPositions needs at
         // least stageTotal entries.
         if (this.stageIndex < this.stageTotal && this.activeFoes >= this.maxFoes && this.actors.size() <= 0) {
            if (this.player.state != Constants.HURT && this.player.state != Constants.FALL) {
               this.player.setState(Constants.STAND);
            }

            this.player.advanceFrame();
            this.transitioning = true;
            this.stageIndex++;
            this.safeRight = this.stopPositions[this.stageIndex - 1];
         } else {
            this.player.edge = Constants.RIGHT;
         }

         this.cameraX -= delta;
      } else {
         // Integer division truncates, so a delta of 1 or −1 leaves parallax unchanged, while the
         // transition's −4 moves it by −2.
         this.parallax += delta / 2;
         this.scrollBase += delta;
         if (this.tileMap != null) {
            this.tileMap.move(delta, 0);
         }

         this.player.worldX += delta;
         if (this.levelType == 2) {
            this.landingEffect.move(delta, 0);
            this.bonusBanner.scroll(delta / 2);
         } else if (this.levelType == 1) {
            this.bonusBanner.scroll(delta);
         }

         if (this.swingBar != null) {
            this.swingBar.shift(delta, 0);
         }

         if (this.effects != null) {
            this.effects.shift(delta, 0);
         }

         if (this.ticker != null) {
            this.ticker.move(delta, 0);
         }

         // Actors and worldX move with the world; the player's screen position does not.
         for (int i = 0; i < this.actors.size(); i++) {
            ((Enemy) this.actors.elementAt(i)).posX += delta;
         }

         this.player.edge = Constants.NONE;
         int width;
         // Each window end moves by at most one entry per call, so a single scroll wider than one
         // item leaves the window catching up over later calls.
         if (delta > 0) {
            if (this.levelType == 2) {
               // Past 0 the offset wraps back by one image width: width 23 and offset 3 give −20.
               this.scrollOffset += delta;
               if (this.scrollOffset > 0) {
                  this.scrollOffset = -(this.levelImages[24].getWidth() - this.scrollOffset);
               }
            }

            if (this.levelType == 3) {
               if (this.signX[this.signStart] + this.parallax / 2 + this.levelImages[this.signIdx[this.signStart]].getWidth() >= 0
                     && this.signStart > 0) {
                  this.signStart--;
               }

               if (this.signX[this.signEnd] + this.parallax / 2 >= this.screenWidth && this.signEnd > 0) {
                  this.signEnd--;
               }
            }

            if (this.hillX[this.hillStart] + this.cameraX + this.levelImages[this.hillIdx[this.hillStart]].getWidth() >= 0
                  && this.hillStart > 0) {
               this.hillStart--;
            }

            if (this.hillX[this.hillEnd] + this.cameraX >= this.screenWidth && this.hillEnd > 0) {
               this.hillEnd--;
            }

            if (this.cloudX[this.cloudStart] + this.cameraX + this.levelImages[this.cloudIdx[this.cloudStart]].getWidth() > 0
                  && this.cloudStart > 0) {
               this.cloudStart--;
            }

            if (this.cloudX[this.cloudEnd] + this.cameraX >= this.screenWidth && this.cloudEnd > 0) {
               this.cloudEnd--;
            }

            if (this.levelType != 4) {
               // Walks left from the current first index to the first entry lying wholly past the
               // left edge. Type 2 assumes a fixed 80-pixel width here instead of reading an image
               // width.
               for (int i = this.firstBackVisible; i >= 0; i--) {
                  if (this.levelType == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.backLayer[0][i]].getWidth();
                  }

                  if (this.backLayer[1][i] <= -this.parallax - width) {
                     this.firstBackVisible = i;
                     break;
                  }
               }

               // The last index drops to the first entry, walking left, whose x is at or left of
               // the right edge.
               for (int i = this.lastBackVisible; i > 0; i--) {
                  if (this.backLayer[1][i] <= -this.parallax + this.screenWidth) {
                     this.lastBackVisible = i;
                     break;
                  }
               }

               for (int i = this.firstFrontVisible; i >= 0; i--) {
                  if (this.levelType == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.frontLayer[0][i]].getWidth();
                  }

                  if (this.frontLayer[1][i] <= -this.cameraX - width) {
                     this.firstFrontVisible = i;
                     break;
                  }
               }

               for (int i = this.lastFrontVisible; i > 0; i--) {
                  if (this.frontLayer[1][i] <= -this.cameraX + this.screenWidth) {
                     this.lastFrontVisible = i;
                     break;
                  }
               }
            }

            if (this.levelType != 1) {
               for (int i = this.firstGroundVisible; i >= 0; i--) {
                  width = this.levelImages[this.groundLayer[0][i]].getWidth();
                  if (this.groundLayer[1][i] <= -this.cameraX - width) {
                     this.firstGroundVisible = i;
                     break;
                  }
               }

               for (int i = this.lastGroundVisible; i > 0; i--) {
                  if (this.groundLayer[1][i] <= -this.cameraX + this.screenWidth) {
                     this.lastGroundVisible = i;
                     return;
                  }
               }
            }
         } else {
            if (this.levelType == 2) {
               // Below minus one width the offset wraps forward: width 23 and offset −25 give −2.
               this.scrollOffset += delta;
               if (this.scrollOffset < -this.levelImages[24].getWidth()) {
                  this.scrollOffset += this.levelImages[24].getWidth();
               }
            }

            // When moving right, a start index advances once its entry has wholly left the screen,
            // and an end index once its entry's x is inside the right edge. Both stop at the last
            // array entry.
            if (this.levelType == 3) {
               if (this.signX[this.signStart] + this.parallax / 2 + this.levelImages[this.signIdx[this.signStart]].getWidth() <= 0
                     && this.signStart < this.signX.length - 1) {
                  this.signStart++;
               }

               if (this.signX[this.signEnd] + this.parallax / 2 < this.screenWidth
                     && this.signEnd < this.signX.length - 1) {
                  this.signEnd++;
               }
            }

            if (this.hillX[this.hillStart] + this.cameraX + this.levelImages[this.hillIdx[this.hillStart]].getWidth() <= 0
                  && this.hillStart < this.hillX.length - 1) {
               this.hillStart++;
            }

            if (this.hillX[this.hillEnd] + this.cameraX < this.screenWidth
                  && this.hillEnd < this.hillX.length - 1) {
               this.hillEnd++;
            }

            if (this.cloudX[this.cloudStart] + this.cameraX + this.levelImages[this.cloudIdx[this.cloudStart]].getWidth() <= 0
                  && this.cloudStart < this.cloudX.length - 1) {
               this.cloudStart++;
            }

            if (this.cloudX[this.cloudEnd] + this.cameraX < this.screenWidth
                  && this.cloudEnd < this.cloudX.length - 1) {
               this.cloudEnd++;
            }

            if (this.levelType != 4) {
               for (int i = this.firstBackVisible; i < this.backLayer[0].length; i++) {
                  if (this.levelType == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.backLayer[0][i]].getWidth();
                  }

                  if (this.backLayer[1][i] > -this.parallax - width) {
                     this.firstBackVisible = i;
                     break;
                  }
               }

               // The last index becomes the entry just before the first one past the right edge.
               // If none lies past it, the index is left unchanged.
               for (int i = this.lastBackVisible; i < this.backLayer[0].length; i++) {
                  if (this.backLayer[1][i] > -this.parallax + this.screenWidth) {
                     this.lastBackVisible = i - 1;
                     break;
                  }
               }

               for (int i = this.firstFrontVisible; i < this.frontLayer[0].length; i++) {
                  if (this.levelType == 2) {
                     width = 80;
                  } else {
                     width = this.levelImages[this.frontLayer[0][i]].getWidth();
                  }

                  if (this.frontLayer[1][i] > -this.cameraX - width) {
                     this.firstFrontVisible = i;
                     break;
                  }
               }

               for (int i = this.lastFrontVisible; i < this.frontLayer[0].length; i++) {
                  if (this.frontLayer[1][i] > -this.cameraX + this.screenWidth) {
                     this.lastFrontVisible = i - 1;
                     break;
                  }
               }
            }

            if (this.levelType != 1) {
               for (int i = this.firstGroundVisible; i < this.groundLayer[0].length; i++) {
                  width = this.levelImages[this.groundLayer[0][i]].getWidth();
                  if (this.groundLayer[1][i] > -this.cameraX - width) {
                     this.firstGroundVisible = i;
                     break;
                  }
               }

               for (int i = this.lastGroundVisible; i < this.groundLayer[0].length; i++) {
                  if (this.groundLayer[1][i] > -this.cameraX + this.screenWidth) {
                     this.lastGroundVisible = i - 1;
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Fills all five trail slots with the current position, so no stale points from an earlier drop
    * are read, and takes the current camera, so drawMarkers shifts them by no earlier move.
    */
   public void beginDrop() {
      this.dropping = true;
      this.lastCamX = this.cameraX;
      this.lastCamY = this.cameraY;

      for (int i = 0; i < 5; i++) {
         this.trailX[i] = this.player.posX;
         this.trailY[i] = this.player.posY;
      }

   }

   /**
    * Enters the ending phase with the "over" image rising from y 180, and sets gameOverFlag so
    * paint fills the play area red behind the actors. It recolors a type-specific set of
    * levelImages in place; the change lasts until loadLevel receives new images.
    */
   public void gameOver() {
      this.gameOverFlag = true;
      this.phase = 1;
      MediaUtil.switchTrack(17);
      this.endImage = MediaUtil.loadPng("over");
      this.tick = 0;
      this.dropping = false;
      this.bossActive = false;
      int i;
      if (this.levelType == 2) {
         for (i = 20; i < this.levelImages.length; i++) {
            this.levelImages[i] = MediaUtil.fillOpaqueColor(this.levelImages[i], -1124073472);

         }
      } else if (this.levelType == 1) {
         this.levelImages[18] = MediaUtil.fillOpaqueColor(this.levelImages[18], -1124073472);

         for (i = 1; i < 4; i++) {
            this.levelImages[i] = MediaUtil.fillOpaqueColor(this.levelImages[i], -1124073472);
         }

         for (i = 10; i < 14; i++) {
            this.levelImages[i] = MediaUtil.fillOpaqueColor(this.levelImages[i], -1124073472);
         }
      } else if (this.levelType == 3) {
         for (i = 0; i < 2; i++) {
            this.levelImages[i] = MediaUtil.fillOpaqueColor(this.levelImages[i], -1124073472);
         }
      } else if (this.levelType == 4) {
         for (i = 0; i < 5; i++) {
            this.levelImages[i] = MediaUtil.fillOpaqueColor(this.levelImages[i], -1124073472);
         }

         for (i = 7; i < 10; i++) {
            this.levelImages[i] = MediaUtil.fillOpaqueColor(this.levelImages[i], -1124073472);
         }
      }

   }

   /**
    * Splits each color into its low, middle and high bytes and rebuilds the result in the same
    * layout. The low byte, stored in rBase and rEnd, is the one Graphics.setColor treats as blue.
    */
   public void drawGradient(Graphics g, int topColor, int bottomColor, int yTop, int yBottom) {
      int height = yBottom - yTop;
      int rBase = topColor & 255;
      int gBase = topColor >> 8 & 255;
      int bBase = topColor >> 16 & 255;
      int rEnd = bottomColor & 255;
      int gEnd = bottomColor >> 8 & 255;
      int bEnd = bottomColor >> 16 & 255;
      int rDelta = rEnd - rBase;
      int gDelta = gEnd - gBase;
      int bDelta = bEnd - bBase;

      // Draws 2-pixel bands, each channel being base + delta·offset/height. Blending 0 to 100 over
      // a height of 80 gives 50 at offset 40. The last band stops short of the bottom color, and
      // equal yTop and yBottom draw nothing, so the division by zero is never reached.
      for (int y2 = yTop; y2 < yBottom; y2 += 2) {
         int offset = y2 - yTop;
         int cr = rBase + rDelta * offset / height;
         int cg = gBase + gDelta * offset / height;
         int cb = bBase + bDelta * offset / height;
         int color = cr + (cg << 8) + (cb << 16);
         g.setColor(color);
         g.fillRect(0, y2, this.screenWidth, 2);
      }

   }

   /**
    * After this call, paint must not run until loadLevel supplies new images, because paint reads
    * levelImages.
    */
   public void releaseImages() {
      this.levelImages = null;
      this.endImage = null;
      System.gc();
   }

   /**
    * Puts the frames the first actor swapped out (savedFrames) back into the slots named by
    * savedSlots. For kinds 10 and up the slot numbers are 1-based, and the right side is offset by
    * half the table. On the last stage a regular enemy is replaced by the boss from slot 2 and a
    * boss gets full health; otherwise all actors are removed.
    */
   public void advanceStage() {
      // Expects actors[0] to be the enemy every death path keeps, so it must only follow a player
      // death. It resets phase, the spawn count and the player, with blinking set so the restarted
      // player is not hit at once.
      this.phase = 0;
      this.activeFoes = 0;
      Enemy proto = (Enemy) this.actors.elementAt(0);
      // Put the saved frames back into the enemy's image table
      if (proto.kind < 10) {
         proto.images[proto.savedSlots[0][0]] = proto.savedFrames[0];
      } else {
         for (int i = 0; i < proto.savedFrames.length; i++) {
            if (proto.side == Constants.LEFT) {
               proto.images[proto.savedSlots[i][0] - 1] = proto.savedFrames[i];
            } else if (proto.side == Constants.RIGHT) {
               proto.images[proto.savedSlots[i][0] - 1 + proto.images.length / 2] = proto.savedFrames[i];
            }
         }
      }

      proto.savedFrames = null;
      proto.savedSlots = null;
      System.gc();
      proto.state = Constants.STAND;
      if (this.stageIndex == this.stageTotal) {
         this.bossActive = true;
         if (this.ticker != null) {
            this.ticker.framesLeft = 0;
         }

         if (proto.kind < 10) {
            this.actors.removeAllElements();
            Image[] bossFrames = (Image[]) this.spriteFrames.elementAt(2);
            Image[][] bossAnims = (Image[][]) this.enemyAnims.elementAt(2);
            Actor boss = new Enemy(bossFrames, bossAnims, this.enemyKinds[2], this.screenWidth, this.spawnList);
            this.activeFoes++;
            if (this.levelType == 4) {
               boss.setPosition(this.cameraX + 2410, 186);
               this.maxSpawn = 5;
            } else {
               // A boss rebuilt after a death enters from x −100, whereas one arriving by
               // transition enters from screenWidth + 100.
               boss.setPosition(-100, 0);
            }

            this.actors.addElement(boss);
         } else {
            proto.health = proto.maxHealth;
         }
      } else {
         this.actors.removeAllElements();
      }

      this.gameOverFlag = false;
      this.player.init(null);
      this.player.setPosition(100, 100);
      this.player.setState(Constants.FALL);
      this.player.worldX = 100;
      this.player.blinking = true;
   }

   /**
    * 1 to 4; selects the scenery, UI, sky, stop and tile tables in loadLevel, and the per-type
    * drawing in paint and scroll.
    */
   int levelType;
   int phase;
   /**
    * Spawns allowed per stage; a stage is clear once activeFoes reaches this value and actors is
    * empty.
    */
   int maxFoes = 4;
   int maxSpawn;
   /**
    * Counts spawns in the current stage. Removing an off-screen regular enemy decrements it, so
    * that enemy is replaced, while removing a removable one does not.
    */
   int activeFoes;
   long timeLimit;
   boolean dropping;
   boolean gameOverFlag;
   boolean bossActive;
   boolean promptShown;
   int screenWidth;
   int screenHeight;
   /**
    * Camera limits stored as positive distances: scroll keeps cameraX below −safeLeft and at or
    * above −safeRight. update also compares kind-2 enemies against them.
    */
   int safeLeft;
   int safeRight;
   int stageIndex;
   int stageTotal;
   boolean transitioning;

   // Parallax background layer: [0]=image index, [1]=worldX, [2]=worldY
   int[][] backLayer;
   /**
    * Inclusive index ranges drawn by paint and kept current by scroll.
    */
   int firstBackVisible, lastBackVisible;

   // Foreground layer: [0]=image index, [1]=worldX, [2]=worldY
   int[][] frontLayer;
   int firstFrontVisible, lastFrontVisible;

   // Ground layer: [0]=image index, [1]=worldX, [2]=worldY
   int[][] groundLayer;
   int firstGroundVisible, lastGroundVisible;

   Vector spriteFrames;
   Vector enemyAnims;

   int[] enemyKinds;

   Fighter player = null;
   /**
    * Every element is cast to Enemy by paint and update. After a death it holds only the killer.
    */
   Vector actors;
   Vector pendingActors;
   Vector composites;

   int signStart, signEnd; // type 3: sign parallax visible range
   int cloudStart, cloudEnd; // cloud scroll window
   int hillStart, hillEnd; // hill scroll window
   /**
    * x offset of the repeating type-2 bottom strip, kept between minus one image width and 0.
    */
   int scrollOffset;
   /**
    * Camera position when drawMarkers last shifted the trail.
    */
   int lastCamX, lastCamY;
   int[] trailX = { 0, 0, 0, 0, 0 };
   int[] trailY = { 0, 0, 0, 0, 0 };
   /**
    * Added to world x to get screen x. It starts at level.startX and runs downward as the view
    * moves right.
    */
   int cameraX;
   /**
    * Back-layer and sign offset, moving at half the camera's delta.
    */
   int parallax;
   int cameraY;

   int[] signIdx;
   int[] signX;
   int[] signY;
   int[] cloudIdx;
   int[] cloudX;
   int[] cloudY;
   Image[] levelImages;
   int[] hillIdx;
   int[] hillX;
   int[] hillY;
   int[][] floors;
   /**
    * Advances once per update and wraps after 101. The intro script and the ending image both read
    * and adjust it.
    */
   int tick;
   ParticleSystem effects;
   MessageBox bonusBanner;
   SwingBar swingBar;
   Sprite landingEffect;
   Sprite[] coinSprites;
   Sprite[] hitEffects;
   /**
    * Moves with cameraX. Floor coordinates plus scrollBase give the screen positions used by falls
    * and by the floor-limit check.
    */
   int scrollBase;
   TileMap tileMap;
   int skyTop;
   int skyBottom;
   Image[] hudImages;
   /**
    * One right-hand camera limit per stage, indexed by stageIndex − 1.
    */
   int[] stopPositions;
   Vector spawnList;
   Image[] sparkImages;
   Image[] placards;
   Image[] hintImages;
   /**
    * Shared sprite whose role depends on the level: an animated HUD marker for types 1 and 2, and
    * kind 13's projectile when that kind is present.
    */
   Sprite ticker;
   int imageSplit;
   Image endImage;
}
