/*
 * Plays a short frame animation at a point. reset sets the position and how many frames remain,
 * and each draw shows frames[framesLeft - 1] and counts down. A three-frame set from MediaUtil
 * therefore plays from its last image to its first, then stops drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite {
	int x;
	int y;
	int framesLeft;
	Image frames[];
	int anchor;
	
	public Sprite(int anchor)
	{
		this.anchor = anchor;  
	}
	
	public Sprite(int anchor, Image img, int color)
	{
		this.anchor = anchor;
		frames = MediaUtil.makeRecolorFrames(img, color);
	}
	
	public void clearFrames()
	{
		frames = null;
	}
	
	public void draw(Graphics g)
	{
		if(framesLeft <= 0) return;
		framesLeft--;
		g.drawImage(frames[framesLeft], x , y , anchor);
		
	}
	
	public void move(int vx, int vy)
	{
		x += vx;
		y += vy;
	}
	
	public void reset(int life, int x, int y)
	{
		framesLeft = life;
		this.x = x;
		this.y = y;
	}
	
	public int[] getBounds()
	{
		int w = frames[0].getWidth()/2;
		int h = frames[0].getHeight();
		
		return new int[]{x - w, y, x + w, y + h};
	}
	
	public void setFrames(Image[] f)
	{
		frames = f;
	}
}
