/*
 * Keeps a list of floating score texts. addHoveringScore stamps each text with its start time and
 * asks the view to redraw. draw, called once per frame, fades and lifts each text by the fraction
 * of its duration that has passed, drops the expired ones and keeps requesting redraws while any
 * remain.
 */
package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.talvizo.arcticexpedition.GameView;

import java.util.ArrayList;

/**
 * Shows the scored points as texts that rise from their map position and fade out.
 */
public class HoveringScoreManager {
	private GameView view;
	private ArcticMap map;
	private ArrayList<HoveringScore> scores;

	public HoveringScoreManager(GameView view, ArcticMap map) {
		this.view=view;
		this.map=map;
		scores=new ArrayList<HoveringScore>();
	}

	public void addHoveringScore(String text, Position onMap, int color, int textSize, int durationMs) {
		scores.add(new HoveringScore(text, onMap, color, textSize, durationMs));
		view.requestInvalidate();
	}

	public void draw(Canvas canvas) {
		long now=SystemClock.uptimeMillis();
		Paint p=new Paint();
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.CENTER);
		// Walks backwards so remove(i) does not shift the entries still to be visited.
		for(int i=scores.size()-1;i>=0;i--) {
			HoveringScore hs=scores.get(i);
			// t is the elapsed fraction: 500 ms into a 1000 ms text gives 0.5, drawn at half its
			// alpha and one text height above its start.
			float t=(float)(now-hs.start)/hs.duration;
			if(t>=1) {
				scores.remove(i);
				continue;
			}
			p.setColor(hs.color);
			p.setAlpha((int)(Color.alpha(hs.color)*(1-t)));
			p.setTextSize(hs.textSize);
			// Rises two text heights over its duration.
			canvas.drawText(hs.text, hs.pos.x, hs.pos.y+map.dy-t*2*hs.textSize, p);
		}
		if(!scores.isEmpty()) view.requestInvalidate();
	}

	private static class HoveringScore {
		String text;
		Position pos;
		int color, textSize, duration;
		long start;

		HoveringScore(String text, Position pos, int color, int textSize, int duration) {
			this.text=text;
			this.pos=pos;
			this.color=color;
			this.textSize=textSize;
			this.duration=duration;
			start=SystemClock.uptimeMillis();
		}
	}
}
