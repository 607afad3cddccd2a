package com.talvizo.arcticexpedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * class for the highscore activity screen
 * 
 * this activity receives an extra "score" that is the last score the player yielded
 * we check this score whether it is higher than at least one score in the saved top10 scores
 * if so, we ask for the player's name and put it in the scores
 *
 */
public class HighscoreActivity extends Activity {
	ArrayList<HighscoreItem> highscore;
	HighscoreAdapter adapter;
	SharedPreferences pref;
	Typeface tf;
	
	public static final String keyScore="score";
	public static final String keyHighscoreScore="highscore_score_";
	public static final String keyHighscoreName="highscore_name_";
	public static final String keyHighscoreDate="highscore_date_";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must come before setContentView, which Android enforces.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.highscore);
	    // Reading and writing must use the same file name and key prefixes, with suffixes 0..9.
	    pref=getSharedPreferences("arctic_expedition_shared_preferences",Context.MODE_PRIVATE);

	    ListView list=(ListView)findViewById(R.id.listView1);
	    tf=Typeface.createFromAsset(getAssets(),"fonts/poplarstd.ttf");
	    
	    highscore=loadPreferences();
	    adapter=new HighscoreAdapter(this,R.layout.highscore_item,highscore);
	    list.setAdapter(adapter);
	    
	    Bundle b=getIntent().getExtras();
	    if (b!=null)
	    {
	    	// -1 when the extra is missing; any negative score, as sent by GameView on a loss,
	    	// adds no entry.
	    	final int score=b.getInt(keyScore,-1);
	    	if (score>=0) //ok the score was built up completely, now check the highscore whether it is higher than previous
	    	if (highscore.size()<10 || score>highscore.get(9).score) //it is higher, this way display the dialog box to ask for the player's name
	    	{
	    		//we have a new high score, ask for the name to be included in the highscores
	    		AlertDialog.Builder alert=new AlertDialog.Builder(this);
	    		alert.setMessage("Congratulations! You made it to the highscore! Please give your name:");
	    		final EditText input=new EditText(this);
	    		alert.setView(input);
	    		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int whichButton) {  
	    			String name=input.getText().toString();
	    			Date date=new Date();
	    			//add the new score to the top score and pull out all other scores under top10
	    			highscore.add(new HighscoreItem(name,score,date.getTime(),true));
	    			// An ascending sort followed by reverse gives highest first; the sort is
	    			// stable, so the new entry lands before older entries with the same score.
	    			Collections.sort(highscore);
	    			Collections.reverse(highscore);
	    			// Drops entries from the end until ten remain.
	    			for (int i=highscore.size()-1;i>9;i--) highscore.remove(i);
	    			//save the highscore for later rounds
	    			savePreferences();
	    			adapter.notifyDataSetChanged();
	    		} });	    		
	    		alert.show();
	    	}
	    }
	}
	
	/**
	 * save the arraylist of preferences
	 */
	private void savePreferences()
	{
		SharedPreferences.Editor e=pref.edit();
		for (int i=0;i<highscore.size();i++)
		{
			e.putString(keyHighscoreName+i,highscore.get(i).name);
			e.putInt(keyHighscoreScore+i,highscore.get(i).score);
			e.putLong(keyHighscoreDate+i,highscore.get(i).date);
		}
		// commit writes synchronously before returning.
		e.commit();
	}
	
	/**
	 * load the saved ArrayList of top10 scores
	 * @return the saved scores, highest first
	 */
	private ArrayList<HighscoreItem> loadPreferences()
	{
		ArrayList<HighscoreItem> data=new ArrayList<HighscoreItem>();
		for (int i=0;i<10;i++)
		{
			// Slots without a stored score read as -1 and are skipped, so the list may hold fewer
			// than ten entries.
			int score=pref.getInt(keyHighscoreScore+i,-1);
			String name=pref.getString(keyHighscoreName+i,"");
			long date=pref.getLong(keyHighscoreDate+i,-1);
			if (score>=0) data.add(new HighscoreItem(name,score,date,false));		
		}
		Collections.sort(data);
		Collections.reverse(data);
		return data;
	}
	
	/**
	 * custom list adapter that binds arraylist to the list view
	 */
	class HighscoreAdapter extends ArrayAdapter<HighscoreItem> {
		List<HighscoreItem> items;
		public HighscoreAdapter(Context context,int textViewResourceId,List<HighscoreItem> objects) {
			super(context,textViewResourceId,objects);
			// items is the highscore list itself, so changes made in the dialog appear after
			// notifyDataSetChanged.
			this.items=objects;
		}
		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			View v=convertView;
			if (v == null) {
				LayoutInflater vi=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=vi.inflate(R.layout.highscore_item,null);
	        }
	        HighscoreItem hi=items.get(position);
	        if (hi!=null) {
	            TextView name=(TextView)v.findViewById(R.id.textViewName);
	            TextView score=(TextView)v.findViewById(R.id.textViewScore);
	            TextView date=(TextView)v.findViewById(R.id.textViewDate);
	            name.setTypeface(tf);
	            score.setTypeface(tf);
	            // Only the entry added in this session is red; loaded entries are created with
	            // isnew false.
	            if (hi.isnew) name.setTextColor(0xffff0000);
	            else name.setTextColor(getResources().getColor(R.color.mainmenu_titlecolor));
	        	name.setText(hi.name);
	        	score.setText(String.valueOf(hi.score));
	        	Date d=new Date(hi.date);
	        	date.setText(DateFormat.getDateFormat(HighscoreActivity.this).format(d)+" "+DateFormat.getTimeFormat(HighscoreActivity.this).format(d));
	        }
	        return v;
		}
	};
	
	/**
	 * structure for elements of the list in the list view: name, score and date with a new flag
	 */
	class HighscoreItem implements Comparable {
		public String name;
		public int score;
		public long date;
		public boolean isnew;
		@Override
		public int compareTo(Object another) {
			HighscoreItem other=(HighscoreItem)another;
			// Orders by score only, ascending; comparing instead of subtracting avoids int
			// overflow.
			return score<other.score ? -1 : score>other.score ? 1 : 0;
		}
		public HighscoreItem(String name,int score,long date,boolean isnew) {
			super();
			this.name=name;
			this.score=score;
			this.date=date;
			this.isnew=isnew;
		}
	}
}
