/*
 * Builds once and caches the 128×128 pixel bitmaps used for hexagon tiles. These are a base ice
 * image with curved paths drawn over it for each row of the tiles table, six start tiles with one
 * path each, and three obstacle tiles with an image centred on the base. Each path is a cubic
 * Bezier in unit coordinates from getCurve or getStartCurve, mapped into pixels by transformCurve
 * and stroked by drawPath. calcTileSizes separately sets the on-screen size that getTileYGap and
 * getScaleFactor derive from. The constructor reads GameActivity.context, so that must hold a
 * context before the first getInstance call.
 */
package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talvizo.arcticexpedition.GameActivity;
import com.talvizo.arcticexpedition.R;

public class ArcticExpeditionTileProvider
{
	private static ArcticExpeditionTileProvider instance;
	
	/**
	 * The first call does all resource loading and bitmap drawing; later calls return the same
	 * object.
	 */
	public static ArcticExpeditionTileProvider getInstance()
	{
		if(instance == null)
			instance = new ArcticExpeditionTileProvider();
		
		return instance;
	}
	
	/**
	 * Background of every generated bitmap, drawn stretched to the full 128×128 area.
	 */
	public Bitmap baseHex;
	public Bitmap maskHex;
	public Bitmap waypoint;
	public Bitmap[] obstacleBitmaps;
	
	//A bitmap with the tile drawn on it
	public Bitmap[] tileBitmaps;
	
	/**
	 * Entry i is drawn by drawStartTile with one path ending at edge point i + 6.
	 */
	public Bitmap[] startTileBitmaps;
	public float tileW;
	public float tileH;
	
	/**
	 * Example: screenW 800 and mapRowLength 8 give tilew = 2400 / 25 = 96, then tileh = (int)(64 *
	 * 1.733) = 110 after the integer 2 * 96 / 3, then tileW = 128.0 and tileH = 110.
	 */
	public void calcTileSizes(int screenW, int mapRowLength)
	{
		int tilew = (screenW * 3) / ( mapRowLength * 3 + 1);
		int tileh = (int) (2 * tilew / 3 * 1.733f);
		tileW = (float) tilew * 4 / 3;
		tileH = tileh;
	}
	
	/**
	 * With tileH 110 this returns about 7.37.
	 */
	public float getTileYGap()
	{
		return (tileH * 0.067f);
	}
	
	public float getScaleFactor()
	{
		// Compares tileW with 256; tileW 128 gives 0.5.
		return tileW / 256f;
	}
	
	/**
	 * Side length of every bitmap this class creates; drawTile maps unit curves using half of it.
	 */
	private static final int tilePixelSize = 128;
	
	//Determines drawing for the tiles / path paintings
	public final int[][] tiles = { 
			{ 11, 2, 1, 4, 3, 6, 5, 8, 7, 10, 9, 0 }, //0
			{ 5, 4, 11, 6, 1, 0, 3, 10, 9, 8, 7, 2 }, //1
			{ 1, 0, 9, 8, 5, 4, 7, 6, 3, 2, 11, 10 }, //2
			{ 6, 5, 9, 4, 3, 1, 0, 8, 7, 2, 11, 10 }, //3
			{ 8, 5, 11, 6, 9, 1, 3, 10, 0, 4, 7, 2 }, //4
			{ 1, 0, 7, 10, 5, 4, 11, 2, 9, 8, 3, 6 }, //5
			{ 11, 10, 4, 9, 2, 7, 8, 5, 6, 3, 1, 0 }, //6
			{ 1, 0, 3, 2, 5, 4, 7, 6, 9, 8, 11, 10 }, //7
			{ 11, 10, 3, 2, 9, 6, 5, 8, 7, 4, 1, 0 }, //8
			{ 10, 2, 1, 11, 9, 6, 5, 8, 7, 4, 0, 3 }, //9
			{ 11, 10, 3, 2, 5, 4, 9, 8, 7, 6, 1, 0 }, //10
			{ 7, 6, 9, 8, 11, 10, 1, 0, 3, 2, 5, 4 }, //11
			{ 1, 0, 4, 9, 2, 11, 7, 6, 10, 3, 8, 5 } //12
			};
	
	/**
	 * Points sampled per curve; getCurve and getStartCurve return null unless this is above 2.
	 */
	public final int samplecount;
	
	private ArcticExpeditionTileProvider()
	{
		samplecount = 10;
		
		//Init base hex bitmap
		Drawable d = GameActivity.context.getResources().getDrawable(R.drawable.ice_effect2);
		baseHex = ((BitmapDrawable) d).getBitmap();
		
		//Init waypoint bitmap
		Drawable wp = GameActivity.context.getResources().getDrawable(R.drawable.waypoint);
		waypoint = ((BitmapDrawable) wp).getBitmap();
		
		//Init mask for other tiles
		Drawable hex = GameActivity.context.getResources().getDrawable(R.drawable.hex_shadow);
		maskHex = ((BitmapDrawable) hex).getBitmap();
		
		// These run after baseHex is loaded, because every tile is drawn on top of it.
		drawAllTiles();
		drawAllStartTiles();
		
		//Get obstacle bitmaps
		obstacleBitmaps = new Bitmap[3];
		// Obstacle order is bear at 0, iceberg at 1 and molten ice at 2, so callers index by that
		// order.
		obstacleBitmaps[0] = drawOnTile(((BitmapDrawable) GameActivity.context.getResources().getDrawable(R.drawable.bear)).getBitmap());
		obstacleBitmaps[1] = drawOnTile(((BitmapDrawable) GameActivity.context.getResources().getDrawable(R.drawable.iceberg)).getBitmap());
		obstacleBitmaps[2] = drawOnTile(((BitmapDrawable) GameActivity.context.getResources().getDrawable(R.drawable.moltenice)).getBitmap());
	}
	
	private void drawAllTiles()
	{
		tileBitmaps = new Bitmap[tiles.length];
		
		for(int i = 0; i < tiles.length; i++)
		{
			tileBitmaps[i] = Bitmap.createBitmap(tilePixelSize, tilePixelSize, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(tileBitmaps[i]);
			drawTile(c, new Rect(0, 0, c.getWidth(), c.getHeight()), i);
		}
	}
	
	private void drawAllStartTiles()
	{
		startTileBitmaps = new Bitmap[6];
		
		for(int i = 0; i < startTileBitmaps.length; i++)
		{
			startTileBitmaps[i] = Bitmap.createBitmap(tilePixelSize, tilePixelSize, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(startTileBitmaps[i]);
			drawStartTile(c, new Rect(0, 0, c.getWidth(), c.getHeight()), i);
		}
	}
	
	/**
	 * Returns a new bitmap of the base tile with image scaled to fit a 64×64 box centred at (64,
	 * 64).
	 */
	private Bitmap drawOnTile(Bitmap image)
	{
		Bitmap ret = Bitmap.createBitmap(tilePixelSize, tilePixelSize, Bitmap.Config.ARGB_8888);
	
		Canvas c = new Canvas(ret);
		
		Paint p = new Paint();
		p.setColor(Color.rgb(31, 99, 120));
		p.setStrokeWidth(12);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		
		// Draw main tile
		c.drawBitmap(baseHex, new Rect(0, 0, baseHex.getWidth(), baseHex.getHeight()), new Rect(0, 0, c.getWidth(), c.getHeight()), p);
		
		// Draw the object upon the tile
		// Find the maximum possible uniform scale we can apply so that the image is not lopsided after scaling
		float size = 64f;
		Matrix m = new Matrix();
		// For a 200×100 image the scale is min(0.32, 0.64) = 0.32, giving a 64×32 result that
		// keeps its aspect ratio.
		float scale = Math.min(size / image.getWidth(), size / image.getHeight());
		m.postScale(scale, scale);
		// For that example the offsets are 64 - 32 = 32 and 64 - 16 = 48, so the image spans x
		// 32–96 and y 48–80.
		m.postTranslate(size - (image.getWidth() * scale) / 2, size - (image.getHeight() * scale) / 2);
		c.drawBitmap(image, m, p);
		
		return ret;
	}
	
	private void drawTile(Canvas c, Rect dest, int index)
	{
		Paint p = new Paint();
		p.setColor(Color.rgb(31, 99, 120));
		p.setStrokeWidth(6);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		
		c.drawBitmap(baseHex, new Rect(0, 0, baseHex.getWidth(), baseHex.getHeight()), dest, p);
		
		for(int i = 0; i < 12; i++)
		{
			int j = tiles[index][i];
			
			if(i < j)
			{
				PointF[] curve = getCurve(i, j, samplecount);
				// Scales unit coordinates by 64, with no rotation, and moves the origin to the
				// bitmap centre. Endpoints at radius 0.9014 land about 57.7 px from the centre.
				transformCurve(curve, dest.width() / 2, 0, dest.width() / 2, dest.height() / 2);
				drawPath(c, curve, p);
			}
		}
	}
	
	private void drawStartTile(Canvas c, Rect dest, int index)
	{
		Paint p = new Paint();
		p.setColor(Color.rgb(31, 99, 120));
		p.setStrokeWidth(6);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		
		c.drawBitmap(baseHex, new Rect(0, 0, baseHex.getWidth(), baseHex.getHeight()), dest, p);
		
		// Offsets the index by 6, so start tile 0 ends at edge point 6 and start tile 5 at edge
		// point 11.
		PointF[] curve = getStartCurve(index + 6, samplecount);
		transformCurve(curve, dest.width() / 2, 0, dest.width() / 2, dest.height() / 2);
		drawPath(c, curve, p);
	}
	
	public void drawPath(Canvas c, PointF[] curve, Paint p)
	{
		Path path = new Path();
		
		// The first point must exist; the path starts there and joins every later sample with
		// straight segments.
		path.moveTo(curve[0].x, curve[0].y);
		
		for(int k = 1; k < curve.length; k++)
			path.lineTo(curve[k].x, curve[k].y);
		
		c.drawPath(path, p);
	}
	
	/**
	 * Like getCurve, except the start is fixed at angle 1.5708 with radius 0.86602. That point
	 * maps to the bottom centre of the tile, since canvas y grows downward, and the first control
	 * point sits straight inward from it.
	 */
	public PointF[] getStartCurve(int toIndex, int sampleCount)
	{
		if(sampleCount > 2)
		{
			float aa,bb;
			aa = 0.4f;
			bb = 0.6f;
			
			float fromradius = 0.86602f;
			float toradius = 0.9014f;
			
			float ang1, ang1b, ang2, ang2b;
			
			ang1 = 1.5708f;
			ang1b = 1.5708f;
			
			// Example: toIndex 6 gives 0.2426 + 3 * 1.0472 = 3.3842, and toIndex 7 gives 3.3842 +
			// 0.562 = 3.9462.
			ang2 = 0.2426f + (toIndex % 2) * 0.562f + (toIndex / 2) * 1.0472f;
			
			// For toIndex 7 the base is 4 * 1.0472 = 4.1888, moved 40% toward ang2: 4.1888 - 0.097
			// = 4.0918.
			ang2b = ((toIndex + 1) / 2) * 1.0472f;
			ang2b = ang2b + (ang2 - ang2b) * aa;
			
			final float x0 = fromradius * (float) Math.cos(ang1);
			final float y0 = fromradius * (float) Math.sin(ang1);
			
			final float x1 = bb * (float) Math.cos(ang1b);
			final float y1 = bb * (float) Math.sin(ang1b);
			
			final float x2 = bb * (float) Math.cos(ang2b);
			final float y2 = bb * (float) Math.sin(ang2b);
			
			final float x3 = toradius * (float) Math.cos(ang2);
			final float y3 = toradius * (float) Math.sin(ang2);
			
			PointF[] ret = new PointF[sampleCount];
			
			for(int i = 0; i < sampleCount; i++)
			{
				// t runs from 0 to 1 inclusive; with 10 samples the step is 1/9, so the first and
				// last points equal the endpoints exactly.
				final float t = (float) i / (sampleCount - 1);
				
				// Cubic Bezier weights
				final float nt = 1 - t;
				final float t2 = t * t;
				final float nt2 = nt * nt;
				final float t3 = t2 * t;
				final float nt3 = nt2 * nt;
				final float t2nt = 3 * t2 * nt;
				final float nt2t = 3 * nt2 * t;
				
				float x = nt3 * x0 + nt2t * x1 + t2nt * x2 + t3 * x3;
				
				float y = nt3 * y0 + nt2t * y1 + t2nt * y2 + t3 * y3;
				
				ret[i] = new PointF(x, y);
			}
			
			return ret;
		}
		else
			return null;
	}
	
	public PointF[] getCurve(int fromIndex, int toIndex, int sampleCount)
	{
		if(sampleCount > 2)
		{
			float aa,bb;
			aa = 0.4f;
			bb = 0.6f;
			
			// For points 6 apart, aa = -1 moves each control angle to the far side of its base
			// angle instead of toward the endpoint. bb = 0.5 pulls both control points further in.
			if(Math.abs(fromIndex - toIndex) == 6)
			{
				aa = -1f;
				bb = 0.5f;
			}
			
			float fromradius = 0.9014f;
			float toradius = 0.9014f;
			
			float ang1, ang1b, ang2, ang2b;
			
			// Example: index 0 gives 0.2426, index 1 gives 0.8046 and index 2 gives 1.2898. Index
			// 1's control base is 1.0472, moved 40% toward 0.8046 to give about 0.9502.
			ang1 = 0.2426f + (fromIndex % 2) * 0.562f + (fromIndex / 2) * 1.0472f;
			ang1b = ((fromIndex + 1) / 2) * 1.0472f;
			ang1b = ang1b + (ang1 - ang1b) * aa;
			
			ang2 = 0.2426f + (toIndex % 2) * 0.562f + (toIndex / 2) * 1.0472f;
			ang2b = ((toIndex + 1) / 2) * 1.0472f;
			ang2b = ang2b + (ang2 - ang2b) * aa;
			
			final float x0 = fromradius * (float) Math.cos(ang1);
			final float y0 = fromradius * (float) Math.sin(ang1);
			
			final float x1 = bb * (float) Math.cos(ang1b);
			final float y1 = bb * (float) Math.sin(ang1b);
			
			final float x2 = bb * (float) Math.cos(ang2b);
			final float y2 = bb * (float) Math.sin(ang2b);
			
			final float x3 = toradius * (float) Math.cos(ang2);
			final float y3 = toradius * (float) Math.sin(ang2);
			
			PointF[] ret = new PointF[sampleCount];
			
			for(int i = 0; i < sampleCount; i++)
			{
				final float t = (float) i / (sampleCount - 1);
				
				// Cubic Bezier weights
				final float nt = 1 - t;
				final float t2 = t * t;
				final float nt2 = nt * nt;
				final float t3 = t2 * t;
				final float nt3 = nt2 * nt;
				final float t2nt = 3 * t2 * nt;
				final float nt2t = 3 * nt2 * t;
				
				float x = nt3 * x0 + nt2t * x1 + t2nt * x2 + t3 * x3;
				
				float y = nt3 * y0 + nt2t * y1 + t2nt * y2 + t3 * y3;
				
				ret[i] = new PointF(x, y);
			}
			
			return ret;
		}
		else
			return null;
	}
	
	/**
	 * Rotates each point by rotateAngle about the origin, scales it, then adds the translation,
	 * all in place. A null curve is left untouched.
	 */
	public void transformCurve(PointF[] curve, float scaleFactor, float rotateAngle, float translateX, float translateY)
	{
		if(curve != null)
		{
			for(int i = 0; i < curve.length; i++)
			{
				double x = (scaleFactor * (Math.cos(rotateAngle) * curve[i].x - Math.sin(rotateAngle) * curve[i].y));
				double y = (scaleFactor * (Math.sin(rotateAngle) * curve[i].x + Math.cos(rotateAngle) * curve[i].y));
				curve[i].x = (float) x + translateX;
				curve[i].y = (float) y + translateY;
			}
		}
	}
}
