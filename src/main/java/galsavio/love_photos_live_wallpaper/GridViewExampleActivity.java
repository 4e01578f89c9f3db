/*
 * Shows a scrolling list of wallpaper and app entries, each a title with an icon, under a banner
 * ad. onCreate fills two parallel lists, hands them to a WallpaperAdapter bound to the layout's
 * ListView, and passes row clicks to an ItemClickListener.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class GridViewExampleActivity extends Activity {

	private WallpaperAdapter adapter;
	Uri contentUri;
	private ListView listView;

	/**
	 * Raw lists of titles and drawable resource ids, filled in matching order. Both hold 19
	 * entries, so index 0 in each describes "My Photo Clock Live Wallpaper" and index 18 in each
	 * describes "Hungry Monkey Game".
	 */
	private ArrayList titles;
	private ArrayList iconIds;

	/**
	 * Rebuilds both lists from scratch on each call. Adding or removing an entry in one list
	 * without the other shifts every later title against the wrong icon.
	 */
	public void populateLists() {
		titles = new ArrayList();
		titles.add("My Photo Clock Live Wallpaper");		
		titles.add("Neon Flowers Live Wallpaper");
		titles.add("My Name Wallpaper On Sand");
		titles.add("My Photo Aquarium Wallpaper");		
		titles.add("Analog Clock Live Wallpaper");
		titles.add("Feather Live Wallpaper");		
		titles.add("3D Woodpecker Live Wallpaper");
		titles.add("Christmas Magic Touch");
		titles.add("Aquarium Live Wallpaper");
		titles.add("Bubbles Live Wallpaper");	
		titles.add("3D Flowers Touch Wallpaper");	
		titles.add("Add Photo in Hoardings");	
		titles.add("I Love You Touch Wallpaper");	
		titles.add("3D Butterfly Live Wallpaper");	
		titles.add("3D Leaf Live Wallpaper");	
		titles.add("FireWorks Live Wallpaper");	
		titles.add("Christmas FireWorks Wallpaper");	
		titles.add("Scary Ghost In Pictures Prank");
		titles.add("Hungry Monkey Game");			

		iconIds = new ArrayList();
		iconIds.add(R.drawable.my_photo_clock_wallpaper_icon);
		iconIds.add(R.drawable.neon_icon);	
		iconIds.add(R.drawable.my_name_on_sand_project_icon);	
		iconIds.add(R.drawable.myphotoaquriumicon);	
		iconIds.add(R.drawable.analog_clock_live_wallpaper);	
		iconIds.add(R.drawable.feather_icon);
		iconIds.add(R.drawable.wood_pecker_icon);
		iconIds.add(R.drawable.xmas_icon);
		iconIds.add(R.drawable.aquarium_icon);	
		iconIds.add(R.drawable.bubble_icon);
		iconIds.add(R.drawable.flower_3d);	
		iconIds.add(R.drawable.photo_hoardings_wallpaper);	
		iconIds.add(R.drawable.valentines_day_2015_icon);
		iconIds.add(R.drawable.butterfly);	
		iconIds.add(R.drawable.galaxy_note_3);	
		iconIds.add(R.drawable.fireworks_live_wallpaper_icon);	
		iconIds.add(R.drawable.christmas_fireworks_wallpaper_icon);	
		iconIds.add(R.drawable.scary_ghost_in_pictures);	
		iconIds.add(R.drawable.hungry_icon);	
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.gridview);
		AdView adView = this.findViewById(R.id.adView);
        // build an ad request with a test device and load it
        adView.loadAd(new AdRequest.Builder().addTestDevice("A1E20B77016EB7336998DEA323F68134").build());

		// Must run before the adapter is built, because titles and iconIds stay null until this
		// call.
		populateLists();

		adapter = new WallpaperAdapter(this, titles, iconIds);

		listView = findViewById(R.id.listView1);
		listView.setAdapter(adapter);

		// Gives list rows the drawable from listselector as their selection highlight.
		listView.setSelector(R.drawable.listselector);

		System.out.println("color=2130837569");

		// The listener receives this activity, so click handling can act in the activity's
		// context.
		listView.setOnItemClickListener(new ItemClickListener(this));



	}



}
