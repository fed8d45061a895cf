/*
 * Draws and drives a small game menu. screen picks the page to paint, handleKey moves the
 * selection within that page, and openNextScreen turns the chosen main-menu item into a screen
 * number (item plus one). The main menu paints images[menuItem + 2], so images must be set before
 * screen 0 is painted. The level count is read from SaveData when the level page opens. The music
 * toggle mirrors its value into MediaUtil.musicEnabled, and saveProgress writes it back to
 * SaveData.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
	int width;
	int height;

	/**
	 * 0 main menu, 2 difficulty, 3 saved levels, 4 music, 5 controls, 6 about; any other nonzero
	 * value is only cleared to black.
	 */
	int screen = 0;

	/**
	 * Ranges over 0..maxMenuItem, so main-menu images come from indexes 2 to 8.
	 */
	int menuItem; 

	
	/**
	 * 8, 4 and 2 select the first, second and third difficulty lines.
	 */
	int difficulty = 4;

	/**
	 * 0 means music on and 1 off, the opposite of MediaUtil.musicEnabled.
	 */
	int musicOn = 0;

	int maxMenuItem = 6;

	int nextScreen = 5;

	int index = 0;
	
	int levelCount = 0;
	
	int selectedLevel;
	
	Image[] images;
	
	
	SaveData saveData;

	public MenuScreen(int w, int h) {
		
		width = w;
		height = h;
		saveData = new SaveData();
	}

	protected void paintScreen(Graphics g) {
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		// The main menu is not cleared, so its image is drawn over whatever the canvas already
		// holds.
		if (screen != 0) {
			g.setColor(0,0,0);
			g.fillRect(0, 0, width, height);
		}

		switch (screen) {
		case 0:
			paintMainMenu(g);
			break;
		case 2:
			paintDifficulty(g);
			break;
		case 3:
			g.setColor(255,255,0);
			if(levelCount == 0)
			{
				g.drawString("无记录", 50, height/2, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				for(int i = 0; i < levelCount; i++)
				{
					if(selectedLevel == i)
					{
						g.setColor(255,255,255);
					}
					else
					{
						g.setColor(160,160,160);
					}
					// Entry i sits at y = 50 + 25*(i+1), so the first entry is at 75.
					g.drawString("第"+(i+1)+"关", 50, 50 + (i+1) * 25, 
							Graphics.LEFT | Graphics.TOP);
				}
			}
			break;
		case 4:
			paintMusic(g);
			break;
		case 5:
			paintControls(g);
			break;
		case 6:
			paintAbout(g);
			break;
		}
	}

	

	public void paintMainMenu(Graphics g) {
		g.drawImage(images[menuItem + 2], width/2 - 1, 111, Graphics.TOP|Graphics.HCENTER);
	}
	
	public void paintDifficulty(Graphics g) {
		g.setColor(160,160,160);
		g.drawString("简单", 88, 50, Graphics.TOP|Graphics.HCENTER);
		g.drawString("正常", 88, 90, Graphics.TOP|Graphics.HCENTER);
		g.drawString("困难", 88, 130, Graphics.TOP|Graphics.HCENTER);

		g.setColor(255,255,255);
		if (difficulty == 8)
			g.drawString("简单", 88, 50, Graphics.TOP | Graphics.HCENTER);
		else if (difficulty == 4)
			g.drawString("正常", 88, 90, Graphics.TOP|Graphics.HCENTER);
		else 
			g.drawString("困难", 88, 130, Graphics.TOP|Graphics.HCENTER);

		g.drawString("退出", width - 30, height - 30, Graphics.TOP | Graphics.LEFT);
	}

	public void paintMusic(Graphics g) {
		g.setColor(160,160,0);
		g.drawString("开", 40, 80 , Graphics.LEFT | Graphics.TOP);
		g.drawString("关" , width-80, 80 , Graphics.LEFT | Graphics.TOP);

		
		g.setColor(255,255,0);

		g.drawString("是否开启游戏音乐:", 30, 50, Graphics.LEFT | Graphics.TOP);

		if (musicOn == 0)
			g.drawString("开", 40, 80 , Graphics.LEFT | Graphics.TOP);
		else 
			g.drawString("关" , width-80, 80 , Graphics.LEFT | Graphics.TOP);

		g.drawString("退出", width - 30, height - 30, Graphics.TOP | Graphics.LEFT);
	}

	public void paintControls(Graphics g) {
		
		g.setColor(255,255,255);
		g.drawString("右软键----返回主菜单", 30, 10, Graphics.LEFT | Graphics.TOP); 

		g.drawString("按钮 2----上", 30, 30, Graphics.LEFT | Graphics.TOP); 
		g.drawString("按钮 4----左", 30, 50, Graphics.LEFT | Graphics.TOP); 
		g.drawString("按钮 6----右", 30, 70, Graphics.LEFT | Graphics.TOP); 
		g.drawString("按钮 8----下", 30, 90, Graphics.LEFT | Graphics.TOP); 

		g.drawString("按钮 1----左斜跳", 30, 110, Graphics.LEFT | Graphics.TOP); 
		g.drawString("按钮 3----右斜跳", 30, 130, Graphics.LEFT | Graphics.TOP); 
		g.drawString("按钮 5----攻击", 30, 150, Graphics.LEFT | Graphics.TOP); 
		g.drawString("按钮 9----特殊计", 30, 170, Graphics.LEFT | Graphics.TOP);

		g.drawString("双击方向键----跑", 30, 190, Graphics.LEFT | Graphics.TOP);
	}



	public void paintAbout(Graphics g) {
		
		g.setColor(255,255,255);
		g.drawString("开发:示例工作室",15, 40, Graphics.LEFT | Graphics.TOP);
		g.drawString("www.studio.example", 15, 60, Graphics.LEFT | Graphics.TOP);
		g.drawString("电话:", 15, 80, Graphics.LEFT | Graphics.TOP);
		g.drawString("00-000-00000000", 15, 110, Graphics.LEFT | Graphics.TOP);
		g.drawString("support@", 15, 150, Graphics.LEFT | Graphics.TOP);
		g.drawString("studio.example", 25, 180, Graphics.LEFT | Graphics.TOP);
	}

	public void handleKey(int key) {

		if (key == GameState.dirUp) {
			if (screen == 0) {
				menuItem--;
				if (menuItem < 0)
					menuItem = maxMenuItem;
			} else if (screen == 2) {
				// Up doubles through 2, 4, 8 and wraps 16 back to 2; down halves and wraps 1 to 8.
				// Up from 4 reaches 8, the top line.
				difficulty *= 2;
				if (difficulty > 8)
					difficulty = 2;
			} else if(screen == 3) {
				selectedLevel--;
				// Selection wraps; with levelCount 0, Up leaves -1 and the next Down returns to 0.
				if (selectedLevel < 0)
					selectedLevel = levelCount - 1;
			}
		} else if (key == GameState.dirDown) {
			if (screen == 0) {
				menuItem++;
				if (menuItem > maxMenuItem)
					menuItem = 0;
			} else if (screen == 2) {
				difficulty /= 2;
				if (difficulty < 2)
					difficulty = 8;
			} else if(screen == 3) {
				selectedLevel++;
				if (selectedLevel > levelCount -1)
					selectedLevel = 0;
			}
		} else if (key == GameState.dirLeft || key == GameState.dirRight) {
			// Keys 4 and 6 both toggle the music screen.
			if(screen == 4) {
				// Turning music off only blocks later starts, since playTrack and switchTrack
				// check the flag; a track already playing is not stopped here.
				if(musicOn == 1) {
					musicOn = 0;
					MediaUtil.musicEnabled = true;
				} else {
					musicOn = 1;
					MediaUtil.musicEnabled = false;
				}
			}
		}

	}

	public int openNextScreen() {
		// Item 0 maps to screen 1 and item 6 to screen 7, which paintScreen only clears to black.
		screen = menuItem + 1;
		if (screen == 3)
		{
			if(!saveData.isEmpty())
			{
				int[] data = saveData.getData();
				// Element 0 of the saved data is the number of levels listed.
				levelCount = data[0];
			}
			else
			{
				levelCount = 0;
			}
		}
		return screen;
	}

	public void setMode(int mode) {
		menuItem = 0;
		screen = 0;
		if (mode == 5) {
			nextScreen = 5;
		} else if (mode == 6) {
			// Swapping images 2 and 9 changes the first menu image; a second call with mode 6
			// swaps them back.
			Image temp = images[2];
			images[2] = images[9];
			images[9] = temp;
			nextScreen = 6; 
		}
	}
	
	public void saveProgress()
	{
		int[] data = saveData.getData();
		data[2] = musicOn;
		// Only element 2 changes; elements 0 and 1 are written back as read.
		saveData.setData(data[0],data[1],data[2]);
	}


}
