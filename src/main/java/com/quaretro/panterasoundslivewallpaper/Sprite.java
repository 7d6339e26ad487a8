/*
 * Animates one horizontal sprite-sheet bitmap and moves it across a canvas, using per-layer
 * settings read from string-array resources indexed by the layer id. The constructor parses wind
 * and gravity power, their directions, the frame count and the frame delay, and each value keeps
 * its zero default when parsing fails. Each render call advances the frame by wall-clock time,
 * moves the sprite on alternate calls and draws the current frame slice. Callers can set a
 * temporary direction with setTempXDirection, setTempYDirection and setTempCounter, which render
 * then uses at double speed for that many moves.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {

	private Bitmap spriteBitmap;
	private int framesNumber;
	private Point position;
	private int frameCurrent;
	private int layerID;
	private long timer;
	private int spriteWidth;
	private int spriteHeight;
	private Rect drawRect;
	private long frameLifeTime;
	private Random randomGenerator;
	private int xDirection;
	private int angleCurrent;
	private int yDelta;
	private int yDirection;
	private int tempGravityDirection;
	private int tempWindDirection;
	private int tempCounter;
	private Boolean trajectoryRandom; 
	private boolean stepSkip;
	private int[] yDirections;
	private int xDelta;
	private boolean move;
	
	public Sprite(Context con, int layer_id, Bitmap bmp, Point startPoint, float xOffset) {
		
		// Initialize variables
		xDirection = 0;
		yDelta = 0;
		yDirection = 0;
		tempGravityDirection = 0;
		tempWindDirection = 0;
		tempCounter = 0;
		xDelta = 0;
		timer = 0;
		frameLifeTime = 0;
		spriteWidth = 0;
		spriteHeight = 0; 
		randomGenerator = new Random();
		layerID = layer_id;
		yDirections = new int[] {-1, 1};
		stepSkip = false;
		
		// Wind force
		try {
			// A random 0 to 2 is added, so a wind_power entry of "3" gives an xDelta between 3 and
			// 5.
			xDelta=Integer.valueOf(con.getResources().getStringArray(R.array.wind_power)[layer_id]) + randomGenerator.nextInt(3);
		} catch(Exception e) {
			// Do nothing - use default init value
		}
		
		// Gravity force
		try {
			yDelta=Integer.valueOf(con.getResources().getStringArray(R.array.gravity_power)[layer_id]) + randomGenerator.nextInt(3);
		} catch(Exception e) {
			// Do nothing - use default init value
		}
		
		// Trajectory random
		trajectoryRandom=Boolean.valueOf(con.getResources().getStringArray(R.array.trajectory_random)[layer_id]);
		
		// Wind direction
		try {
			xDirection=Integer.valueOf(con.getResources().getStringArray(R.array.wind_direction)[layer_id]);
		} catch(Exception e) {
			// Do nothing - use default init value
		}
		
		// Gravity direction
		try {
			yDirection=Integer.valueOf(con.getResources().getStringArray(R.array.gravity_direction)[layer_id]);
		} catch(Exception e) {
			// Do nothing - use default init value
		}
		
		// Frames number
		try {
			framesNumber=Integer.valueOf(con.getResources().getStringArray(R.array.sprite_frames)[layer_id]);
		} catch(Exception e) {
			// Do nothing - use default init value
		}
		
		// Life cycle of frame
		try {
			frameLifeTime=Long.valueOf(con.getResources().getStringArray(R.array.frame_delay)[layer_id]);
		} catch(Exception e) {
			// Do nothing - use default init value
		}
		
		drawRect = new Rect(0,0,0,0);
		timer = 0;
		frameCurrent = 0;	
		position = startPoint;	
		spriteBitmap = bmp;
		spriteHeight = bmp.getHeight();
		// Each frame is an equal slice of the bitmap's width, for example 500 px over 3 frames
		// gives 166.67, which rounds to 167.
		spriteWidth = round((double) bmp.getWidth() / framesNumber);
		drawRect = new Rect(0,0,spriteWidth,spriteHeight);
	}
	
	/**
	 * Rounds half up for non-negative values by truncating and then checking the fraction, so 2.5
	 * gives 3 and 2.4 gives 2.
	 */
	private int round(double val) {
		int result = (int) val;
		if (val - result < 0.5)
	        return result;
	    return ++result;
	}
	
	/**
	 * Heading in degrees from the signed step vector, moved into 0 to 359. For example, x step 2
	 * and y step -2 gives atan2 of -45, which becomes 315.
	 */
	private int getAngleNew() {
		int angle = (int) Math.toDegrees(Math.atan2(yDelta*yDirection, xDelta*xDirection));
		if (angle < 0) angle += 360;
		return angle;
	}
	
	public void render(Canvas canvas, int offsetX) {
		long now = System.currentTimeMillis();
		// timer starts at 0, so the first call advances at once and frame 0 is shown again only
		// after the sequence wraps.
		if (now > timer + frameLifeTime) {
			timer = now;
			frameCurrent++;
			if (frameCurrent >= framesNumber) {
				frameCurrent = 0;
			}
		}
		
		// Selects the current slice of the sheet, so frame 2 with width 167 reads from 334 to 501.
		drawRect.left = frameCurrent * spriteWidth;
		drawRect.right = drawRect.left + spriteWidth;
		
		// Move only on every other frame
		if (move) {
			trajectoryRandom();
			// While the counter is positive, the temporary directions move the sprite at twice its
			// deltas. Moves happen only every other render, so a counter of 5 lasts ten render
			// calls.
			if (tempCounter>0) {
				setXPosition(position.x + tempWindDirection * xDelta*2);
				setYPosition(position.y + tempGravityDirection * yDelta*2);
				tempCounter--;
			} else {
				setXPosition(position.x + xDirection * xDelta);
				setYPosition(position.y + yDirection * yDelta); 
			}
			
			move = false;
		} else {
			move = true; 
		}
		
		// Right calculated rectangle
		Rect destRect = new Rect(position.x + offsetX, position.y, position.x + offsetX + spriteWidth, position.y + spriteHeight);
		// Draw sprite into canvas
		canvas.drawBitmap(spriteBitmap, drawRect, destRect, null);
	}
	
	private void trajectoryRandom() {
		// Each move has a one-in-ten chance to re-aim, and only when the draw equals layerID, so
		// layers with id 10 or more never re-aim. xDirection becomes -1, 0 or 1, while yDirection
		// is never 0.
		if ((trajectoryRandom)&&(randomGenerator.nextInt(10)==layerID)) {		
			xDirection = randomGenerator.nextInt(3) - 1;
			yDirection = yDirections[randomGenerator.nextInt(2)] ;
		}
	}
	
	public int getID() {
		return layerID;
	}
	
	public Point getPosition() {
		return position;
	}
	
	/**
	 * The constructor keeps startPoint without copying it, and the setters mutate that same Point
	 * in place.
	 */
	public void setPosition(Point position) {
		this.position = position;
	}
	
	public int getYPosition() {
		return this.position.y;
	}
	
	public int getXPosition() {
		return this.position.x;
	}
	
	public void setYPosition(int yPos) {
		this.position.y = yPos;
	}
	
	public void setXPosition(int xPos) {
		this.position.x = xPos;
	}
	
	public int getWidth() {
		return spriteWidth;
	}
	
	public int getHeight() {
		return spriteHeight;
	}
	
	/**
	 * Temporary directions take effect only while the counter set by setTempCounter is above zero.
	 */
	public void setTempYDirection(int val) {
		tempGravityDirection = val;
	}
	
	public int getYDirection() {
		return yDirection;
	}
	
	public void setTempXDirection(int val) {
		tempWindDirection = val;
	}
	
	public void setTempCounter(int val) {
		tempCounter = val;
	}
	
	public int getXDirection() {
		return xDirection;
	}
	

}
