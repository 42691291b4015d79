/*
 * Holds one animated bitmap sprite: its position (as a center point, a top-left corner and a
 * Rect), its heading, its current animation frame, and three ways to draw it. init or setState
 * installs the bitmap, frame rectangles and frame times; updateFrame picks the current frame, and
 * updateFromFrame takes the sprite's size from that frame and places it. move saves one step of
 * position that restorePosition can undo. applyScale caches sizes scaled by
 * GameGlobals.zoomScaleInverse for drawZoomed (index 0) and drawMap (index 1). The Rects are
 * transient, so saveRects copies their corners into plain int fields and init rebuilds the Rects
 * from those fields.
 */
package com.aldato.android.armored_lib.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.aldato.android.armored_lib.recursos.GameGlobals;

public class Sprite extends ObjetoCoste
{
	private static final long serialVersionUID = 1L;
	
    public boolean mAnimation_ON;   
    public byte mEstado;
    
    protected int mWidth;
    protected int mHeight;
    protected int mCenter_X;
    protected int mCenter_Y;
    protected int mBiggerDimension;
       
    /**
     * mPosition_X/Y is the center and mPosition_Left/Top the top-left corner; setPosition,
     * setLeftTop and move keep X = Left + mCenter_X and Y = Top + mCenter_Y.
     */
    public int mPosition_X; 
    public int mPosition_Y; 
    public int mPosition_Left; 
    public int mPosition_Top; 
    
    /**
     * Written only by move and read only by restorePosition, so they hold just the position before
     * the most recent move.
     */
    private int mPosition_X_Old; 
	private int mPosition_Y_Old; 
    private int mPosition_Left_Old; 
	private int mPosition_Top_Old; 
	
	/**
	 * Plain-int copies of positionRect, positionRectOld and currentFrameRect, filled by saveRects
	 * and read back by init.
	 */
	private int mCurrentRectPosition_l;
	private int mCurrentRectPosition_t;
	private int mCurrentRectPosition_r;
	private int mCurrentRectPosition_b;
	private int mCurrentRectPosition_Old_l;
	private int mCurrentRectPosition_Old_t;
	private int mCurrentRectPosition_Old_r;
	private int mCurrentRectPosition_Old_b;
	private int mCurrentFrameRectangle_l;
	private int mCurrentFrameRectangle_t;
	private int mCurrentFrameRectangle_r;
	private int mCurrentFrameRectangle_b;
    
    public int mCurrentFrame;

    public int mFuerzaInicialMitad;
    protected float mFuerzaOriginal;
    public float mFuerza;
    
    protected int mHeadingNow;
    protected boolean mIsVisible;
    
    //Temps
    protected transient Rect drawRect = new Rect();
    private transient Rect spareRect = new Rect();
    protected transient RectF drawRectF = new RectF();
    private int mGrados_Giro_x_TIC = 15;
    
    protected transient Rect positionRect = new Rect();
    private transient Rect positionRectOld = new Rect(); 
 
	//Medidas escaladas: [0] primer dibujo, [1] segundo dibujo
	protected float[] mWidth_Escalada = new float[2];
	/**
	 * Filled by applyScale; index 0 is read by drawZoomed and index 1 by drawMap.
	 */
	protected float[] mHeight_Escalada = new float[2];
	protected float[] mCenter_X_Escalada = new float[2];
	protected float[] mCenter_Y_Escalada = new float[2];
	
	//Animation stuff
    protected transient Rect[] frames;
    protected transient long[] frameTimes;
    protected transient Rect currentFrameRect;
    protected transient int frameCount;
    protected long mAnimationTimer;
    protected long mCurrentFrameTimer;
    protected transient Bitmap bitmap;
	
    public final int getHeight() { return mHeight; }
    public final void setActive(boolean isVisible) { this.mIsVisible = isVisible; }
    
    /**
	 * @param Fuerza fuerza del objeto.
	 */
	public final void setFuerza(float Fuerza)
	{
		this.mFuerza = Fuerza;
		// The cast truncates toward zero, so a strength of 7.9 gives 3 and -5 gives -2.
		this.mFuerzaInicialMitad = (int)(mFuerza/2);
		mFuerzaOriginal = mFuerza;
	}	
    
    /**
     * Precomputes size and center for both draw passes. It must be rerun whenever the size changes
     * or the scale values in zoomScaleInverse change.
     */
    public final void applyScale()
    {
    	// Example: mWidth 64 with zoomScaleInverse[0] = 0.5 gives 32. updateFromFrame changes
    	// mWidth without calling this, so call it again after a frame changes the size.
    	mWidth_Escalada[0] = mWidth * GameGlobals.zoomScaleInverse[0];
    	mWidth_Escalada[1] = mWidth * GameGlobals.zoomScaleInverse[1];
    	mHeight_Escalada[0] = mHeight * GameGlobals.zoomScaleInverse[0];
    	mHeight_Escalada[1] = mHeight * GameGlobals.zoomScaleInverse[1];
     	mCenter_X_Escalada[0] = mCenter_X * GameGlobals.zoomScaleInverse[0];
     	mCenter_X_Escalada[1] = mCenter_X * GameGlobals.zoomScaleInverse[1];
     	mCenter_Y_Escalada[0] = mCenter_Y * GameGlobals.zoomScaleInverse[0];
     	mCenter_Y_Escalada[1] = mCenter_Y * GameGlobals.zoomScaleInverse[1];
    }
	    
	/**
	 * currentFrameRect must already be set, or this throws a NullPointerException.
	 */
	public void saveRects()
	{
		this.mCurrentRectPosition_l = positionRect.left;
		this.mCurrentRectPosition_t = positionRect.top;
		this.mCurrentRectPosition_r = positionRect.right;
		this.mCurrentRectPosition_b = positionRect.bottom;
		this.mCurrentRectPosition_Old_l = positionRectOld.left;
		this.mCurrentRectPosition_Old_t = positionRectOld.top;
		this.mCurrentRectPosition_Old_r = positionRectOld.right;
		this.mCurrentRectPosition_Old_b = positionRectOld.bottom;
		this.mCurrentFrameRectangle_l = currentFrameRect.left;
		this.mCurrentFrameRectangle_t = currentFrameRect.top;
		this.mCurrentFrameRectangle_r = currentFrameRect.right;
		this.mCurrentFrameRectangle_b = currentFrameRect.bottom;
	}
    
    /**
     * The rectangles are rebuilt from the values saveRects stored, so call saveRects first or they
     * come back as all zeros. currentFrameRect becomes a separate copy, not an element of frames,
     * until updateFrame runs. noOfFrames is kept in frameCount, but the frame-range checks use
     * frames.length.
     */
    public void init(Bitmap src, int noOfFrames, Rect[] frames, long[] frameTimes)
    {
    	drawRect = new Rect();
    	spareRect = new Rect();
    	drawRectF = new RectF();
    	positionRect = new Rect(this.mCurrentRectPosition_l, this.mCurrentRectPosition_t, this.mCurrentRectPosition_r, this.mCurrentRectPosition_b);
        positionRectOld = new Rect(this.mCurrentRectPosition_Old_l, this.mCurrentRectPosition_Old_t, this.mCurrentRectPosition_Old_r, this.mCurrentRectPosition_Old_b);		

    	this.bitmap = src;
        this.frames = frames;
        this.frameTimes = frameTimes;
        this.frameCount = noOfFrames;
        currentFrameRect = new Rect(this.mCurrentFrameRectangle_l, this.mCurrentFrameRectangle_t, this.mCurrentFrameRectangle_r, this.mCurrentFrameRectangle_b);
	}
    
    /**
     * updateFrame must run before updateFromFrame, because the width, height and center are read
     * from the currentFrameRect that updateFrame picks. A currentFrame past the end of frames
     * falls back to 0.
     */
    public void setState(Bitmap bitmap, int noOfFrames, Rect[] frames,
			long[] frameTimes, int currentFrame, int heading, boolean isVisible,
			int xPosition, int yPosition)
	{
    	this.bitmap = bitmap;
        this.frames = frames;
        this.frameTimes = frameTimes;
        this.frameCount = noOfFrames;
		this.mCurrentFrame = currentFrame;
		updateFrame();
		updateFromFrame(xPosition, yPosition);
		this.mHeadingNow = heading;
        this.mIsVisible = isVisible;   
        this.mEstado=0;
	}

    /**
     * The old values, including positionRectOld, are saved before the shift, so a second move
     * overwrites the first saved position. positionRect is rebuilt from the new corner plus the
     * current size.
     */
    public void move(int iPixelsX, int iPixelsY)
    {
    	this.mPosition_X_Old = this.mPosition_X;
    	this.mPosition_Y_Old = this.mPosition_Y;
    	this.mPosition_Left_Old = this.mPosition_Left;
    	this.mPosition_Top_Old = this.mPosition_Top;
    	positionRectOld.set(this.positionRect);
    	this.mPosition_X += iPixelsX;
    	this.mPosition_Y += iPixelsY;
    	this.mPosition_Left += iPixelsX;
    	this.mPosition_Top += iPixelsY;
    	positionRect.set(this.mPosition_Left , this.mPosition_Top , this.mPosition_Left + mWidth, this.mPosition_Top + mHeight);
    }
    
    /**
     * Undoes only the last move. If move has never run, the old fields are still 0 and
     * positionRectOld holds whatever init gave it.
     */
    protected void restorePosition()
    {
    	this.mPosition_X = this.mPosition_X_Old;
    	this.mPosition_Y = this.mPosition_Y_Old;
    	this.mPosition_Left = this.mPosition_Left_Old;
    	this.mPosition_Top = this.mPosition_Top_Old;
    	positionRect.set(this.positionRectOld);
    }
    
	/** Utilizamos esta funcion para colocar el sprite en un lugar. El punto es el centro. */ 
    public void setPosition(int xPosition, int yPosition)
    {
    	this.mPosition_X = xPosition;
    	this.mPosition_Y = yPosition;
    	// Example: with a 32x32 frame (center 16,16), the point (100,100) gives left/top 84 and a
    	// rect from 84 to 116.
    	this.mPosition_Left = xPosition - mCenter_X;
    	this.mPosition_Top = yPosition - mCenter_Y;
    	positionRect.set(this.mPosition_Left , this.mPosition_Top , this.mPosition_Left + mWidth, this.mPosition_Top + mHeight);
    }

    
    /** Utilizamos esta funcion para colocar el sprite en un lugar. El punto es el punto más arriba a la izquierda. */ 
    public void setLeftTop(int xPosition, int yPosition)
    {
    	this.mPosition_Left = xPosition;
    	this.mPosition_Top = yPosition;
    	this.mPosition_X = this.mPosition_Left + mCenter_X;
    	this.mPosition_Y = this.mPosition_Top + mCenter_Y;
    	positionRect.set(this.mPosition_Left , this.mPosition_Top , this.mPosition_Left + mWidth, this.mPosition_Top + mHeight);
    }
    
	public final void setHeading(int iHeadingNew)
	{
		this.mHeadingNow = iHeadingNew;
	}
	
	/**Devuelve true si tiene alguna intersección. */
	public final boolean intersects(final Rect bounds)
	{
        // Rect.intersects compares edges strictly, so rectangles that only touch along an edge do
        // not count as intersecting.
        return Rect.intersects(bounds, positionRect);
	}

	/**Hace el movimiento a la izquierda girando la imagen.*/
	public final void turnLeft(final int turnAngle)
	{
        // Example: heading 10 turned left by 30 gives -20, then 340. Turning left by 10 gives 0,
        // then 360, which is stored as 0.
        int heading = mHeadingNow - turnAngle;
        if (heading <= 0)
        {
            heading += 360;
        }
		mHeadingNow = heading == 360? 0 : heading;
	}

	/**Hace el movimiento a la derecha girando la imagen.*/
	public final void turnRight(final int turnAngle)
	{
		// Example: heading 350 turned right by 20 gives 370, which wraps to 10.
		int heading = mHeadingNow + turnAngle;
        if (heading >= 360)
        {
            heading -= 360;
        }
		mHeadingNow = heading == 360? 0 : heading;
	}

	/**
	 * The visibility test uses the unscaled positionRect against viewport, while the drawing
	 * offsets are taken from previousViewport in scaled space. save and restore limit the rotation
	 * to this one bitmap.
	 */
	public void drawZoomed(Rect previousViewport, Canvas canvas, Rect viewport, int iDiferencialX)
	{
		// Don't do anything if we are out of the viewport.
		if (intersects(viewport))
		{
			canvas.save();

			// Draw.
			float iPosition_X = (this.mPosition_Left * GameGlobals.zoomScaleInverse[0]) - previousViewport.left + iDiferencialX;
			float iPosition_Y = (this.mPosition_Top * GameGlobals.zoomScaleInverse[0]) - previousViewport.top;
			float pivotX = iPosition_X + this.mCenter_X_Escalada[0];
			float pivotY = iPosition_Y + this.mCenter_Y_Escalada[0];

			canvas.rotate(this.mHeadingNow, pivotX, pivotY);

			RectF boundsF = this.drawRectF;
			boundsF.left = iPosition_X;
			boundsF.top = iPosition_Y;
			boundsF.right = boundsF.left + this.mWidth_Escalada[0];
			boundsF.bottom = boundsF.top + this.mHeight_Escalada[0];

			// currentFrameRect selects the frame inside the bitmap, and that frame is stretched
			// into the scaled boundsF.
			canvas.drawBitmap(this.bitmap, this.currentFrameRect, boundsF, null);

			canvas.restore();
		}
	}

	/**
	 * Draws with scale zoomScaleInverse[1] and no viewport test, so it always draws.
	 */
	public void drawMap(Canvas canvas, int iDiferencialX)
	{
		canvas.save(); //El save y restore hacen que no tengamos que hacer un restore matrix

		// Draw.

		float iPosition_X = (this.mPosition_Left * GameGlobals.zoomScaleInverse[1]) + iDiferencialX;
		float iPosition_Y = (this.mPosition_Top * GameGlobals.zoomScaleInverse[1]);
		float pivotX = iPosition_X + this.mCenter_X_Escalada[1];
		float pivotY = iPosition_Y + this.mCenter_Y_Escalada[1];

		canvas.rotate(this.mHeadingNow, pivotX, pivotY);

		RectF boundsF = this.drawRectF;
		boundsF.left = iPosition_X;
		boundsF.top = iPosition_Y;
		boundsF.right = boundsF.left + this.mWidth_Escalada[1];
		boundsF.bottom = boundsF.top + this.mHeight_Escalada[1];

		canvas.drawBitmap(this.bitmap, this.currentFrameRect, boundsF, null);

		canvas.restore();
		
	}

	public final void drawCursor(Canvas canvas)
	{
		// Draws straight into positionRect in world coordinates, with no rotation, scale or
		// viewport offset.
		canvas.drawBitmap(this.bitmap, this.currentFrameRect, this.positionRect, null);
	}
	
	/**
	 * Here, Viewport refers to the currently drawable screen area.
	 * @param viewport
	 * @param canvas
	 */
	public void drawRelative(final Rect viewport, final Canvas canvas)
	{
		// Don't do anything if we are out of the viewport.
		if (intersects(viewport))
		{
			canvas.save();
			// Draw.
			int left = this.mPosition_Left - viewport.left;
			int top = this.mPosition_Top - viewport.top;

			float iPosition_X = this.mCenter_X + left;
			float iPosition_Y = this.mCenter_Y + top;

			canvas.rotate(this.mHeadingNow, iPosition_X, iPosition_Y);

			Rect bounds = this.drawRect;
			bounds.left = left;
			bounds.top = top;
			bounds.right = bounds.left + this.mWidth;
			bounds.bottom = bounds.top + this.mHeight;

			canvas.drawBitmap(this.bitmap, this.currentFrameRect, bounds, null);
			canvas.restore();
		}
	}

    public boolean containsPoint(int xPosition, int yPosition)
    {
		// All four edges count as inside, so a point with x equal to positionRect.right passes
		// here, unlike Rect.contains. The left and top edges come from the position fields, which
		// always move together with positionRect.
		if(mPosition_Left > xPosition)
		{
			return false;
		}
		if(positionRect.right<xPosition)
		{
			return false;
		}
		if(mPosition_Top > yPosition)
		{
			return false;
		}
		if(positionRect.bottom < yPosition)
		{
			return false;
		}

		return true;
	}   

    /**
     * Set the current animation frame - this is for animated sprites
     * @param newFrame the new frame (duh) for this sprite
     */
    public final void setFrame(int newFrame)
    {
    	// A request for the current frame or for an index at or past frames.length does nothing,
    	// and the frame timer keeps its value.
    	if (mCurrentFrame!=newFrame && newFrame < frames.length)
    	{
	        mCurrentFrame = newFrame;
	        updateFrame();
    	}
    }

    
    /**
     * Updates the delay that a frame should last according to the current
     * frame number
     * Returns updated Frame Number
     */
    public final int updateFrame()
    {
    	// An index at or past the end wraps to 0, so callers can simply add one and call this.
    	// Only the timer and source rect change; the sprite's size is updated by updateFromFrame.
    	if(mCurrentFrame>=frames.length)
    	{
    		mCurrentFrame = 0;
    	}
    	
		// Recall that we store time per frame in an array
		this.mCurrentFrameTimer = frameTimes[ mCurrentFrame ];   	
		
		// set the bounds for this frame
		this.currentFrameRect = frames[ mCurrentFrame ];

    	return this.mCurrentFrame;
    }    	
	
	public final void updateFromFrame(final int xPosition,
    								 		final int yPosition)
   	{
   		// Integer halving rounds down, so a 33-pixel-wide frame gets center 16. The new size feeds
   		// setPosition, which keeps the given point as the center.
   		final Rect frame = this.currentFrameRect;
   		this.mWidth = frame.width();
   		this.mHeight = frame.height();
   		 		
   		this.mCenter_X = this.mWidth  / 2;
   		this.mCenter_Y = this.mHeight / 2;
   		
   		setPosition(xPosition, yPosition);
   	}   		
}
