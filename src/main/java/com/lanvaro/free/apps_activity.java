/*
 * Lets the user sort installed internet apps across three on-screen tables, then saves two of the
 * resulting lists to rule files and broadcasts the firewall state. onCreate loads the apps in a
 * BackgroundTask and fills fullTable from fullApps, ruleTable from blockedApps and blockTable from
 * ruleApps. Each row stores its app's speed as its labelFor id, so a long press can find the
 * matching list entry again. Row long presses open showAppMenu, which moves one row view and calls
 * moveApp; table-label long presses open showMoveDialog, which moves whole tables. Apply checks
 * the summed full speeds against the load-time total before saving through saveRules and sending
 * the broadcasts.
 */
package com.lanvaro.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.LicenseManager;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view tables and the three lists must be changed together: every move removes a row view from
 * one table and the matching entry from one list, then adds both elsewhere.
 */
public class apps_activity extends Activity {
	
	/**
	 * When true, extractApp, saveRules and onStart print trace lines to standard output.
	 */
	boolean debug = false;
	
	/**
	 * Set just before the loading task starts and cleared in onPostExecute; the Apply handler
	 * ignores clicks while it is true.
	 */
	boolean loading = false;
	
	LicenseManager billing = null;
    ProUnlockDialog purchaseHelper;
	
	/**
	 * Used for the installed-app query, the rule file writes and the stored firewall flag; its
	 * data directory is set in onCreate before any of those calls.
	 */
	Preferences ruleStore = new Preferences();
	
	boolean active = true;
	
	LinearLayout dialogParent = null;
	
	CopyOnWriteArrayList allApps       = null;
    /**
     * The list names do not match the table names: blockedApps is drawn in ruleTable and ruleApps
     * in blockTable. moveApp's table numbers follow getTableIndex, so table 3 means ruleApps and
     * table 2 means blockedApps. Iterators of these lists are snapshots, so the move loops can
     * remove from the list they are walking without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList blockedApps   = null;
    CopyOnWriteArrayList fullApps      = null;
    CopyOnWriteArrayList ruleApps      = null;
    
    /**
     * getTableIndex numbers these tables 3, 2 and 1, and those numbers select the branches in both
     * dialogs and in moveApp.
     */
    TableLayout blockTable = null;
    TableLayout ruleTable  = null;
    TableLayout fullTable  = null;
    
    Activity activity = null;
    
    String filesDir = "";
        
    public NetworkMonitor networkMonitor = null;
    /**
     * Mirrors the checkbox and is read only when Apply is pressed, so toggling the box changes
     * nothing until then.
     */
    boolean fwEnabled                 = false;
       
    boolean paused  = false;
    boolean changed = false;
    
    int pendingCount = 0;
    
    AlertDialog dialog = null;
    
    /**
     * Sum of fullApps speeds at load time; Apply compares it with the current sum to decide
     * whether the unlock dialog is needed.
     */
    public int totalSpeed = 0;
    
    /**
     * Builds one row, made of an icon and a white label, and inserts it at the top of the given
     * table. The row keeps the app's speed as its labelFor id, and that speed is later used to
     * find the entry again.
     */
    public void addAppRow(AppEntry app,TableLayout container)
    {       	 
    	 TableRow tableRow = new TableRow(this); 
    	 tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
    	 
    	 tableRow.setBackgroundResource(DrawableIds.rowBackground);
    	 tableRow.setOrientation(LinearLayout.HORIZONTAL);  
    	 tableRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	 
    	 LinearLayout layoutRow = new LinearLayout(this);
         layoutRow.setOrientation(LinearLayout.HORIZONTAL);
         layoutRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
           			
		 TextView cellText = new TextView(this);
  		 cellText.setTextColor(Color.WHITE);
             
  		 cellText.setText(app.label);

  		 ImageView cellImage= new ImageView(this);
  		 LinearLayout.LayoutParams cellParams = null;
           
  		 // Icon size in raw pixels comes from the density bucket. For example, a densityDpi of 240
  		 // gives a 40x40 icon with 5 px margins, while anything above 480 gives 160x160.
  		 int screenDensity = getScreenDensity();
  		 
  		 if (screenDensity <= 120)
  		 {
  			 cellParams  = new LinearLayout.LayoutParams(20,20);
  			 cellParams.setMargins(2, 2, 2, 2);
  		 }
  		 else if (screenDensity <= 160)
  		 {
  			 
  			 cellParams  = new LinearLayout.LayoutParams(30,30);
  			 cellParams.setMargins(3, 3, 3, 3);
  		 }
  		 else if (screenDensity <= 240)
  		 {
  			 cellParams  = new LinearLayout.LayoutParams(40,40);
  			 cellParams.setMargins(5, 5, 5, 5);
  		 }
  		 else if (screenDensity <= 320)
  		 {
  			 cellParams  = new LinearLayout.LayoutParams(80,80);
  			 cellParams.setMargins(10, 10, 10, 10);
  			 // Only this bucket adds horizontal padding to the row's inner layout.
  			 layoutRow.setPadding(10, 2, 10, 2);
  		 }
  		 else if (screenDensity <= 480)
  		 {
  			cellParams  = new LinearLayout.LayoutParams(120,120);  
  	        cellParams.setMargins(10, 10, 10, 10);
  		 }
  		 else
  		 {
  			cellParams  = new LinearLayout.LayoutParams(160,160);  
  	        cellParams.setMargins(10, 10, 10, 10);
  		 }
  		         
          cellImage.setLayoutParams(cellParams);
           
          cellImage.setImageDrawable(app.icon);
            
          layoutRow.addView(cellImage);
          layoutRow.addView(cellText);
            
          tableRow.addView(layoutRow);
            
          // The speed doubles as the row's key into the lists. Two apps with equal speed cannot be
          // told apart, because extractApp takes the first match in list order.
          tableRow.setLabelFor(app.speed);
            
          tableRow.setOnLongClickListener(new View.OnLongClickListener() 
          {	
			@Override
			public boolean onLongClick(View v) 
			{	 
				// The row view itself is passed along so the menu can find which table holds it
				// and move it.
				showAppMenu(v.getLabelFor(),v);   				
				return true;
			}
		  });
            
          // Index 0 puts each new row on top, so a table shows its list in reverse order.
          container.addView(tableRow,0);
    }
    
    /**
     * Removes the first entry whose speed equals rate and returns a copy of it. Label and icon
     * references are shared, while packageName is copied. It never returns null: when nothing
     * matches, the freshly constructed entry comes back with no fields copied and the list is
     * unchanged.
     */
    public AppEntry extractApp(CopyOnWriteArrayList apps,int rate)
    {
    	AppEntry e  = new AppEntry();
    	
    	Iterator<AppEntry> iter  = apps.iterator();
    	
    	while(iter.hasNext())
    	{
    		AppEntry entry = iter.next();
    		
    		if (debug)
    		System.out.println("Searching"+entry.speed+"et"+rate);
    		
    		// Speed is the only matching key; package names are not compared.
    		if (entry.speed!=rate)continue;
    		
    		if (debug)
    		System.out.println("Extracting....");
    		    		
    		e.label       = entry.label;
    		e.icon        = entry.icon;
    		e.packageName = new String(entry.packageName);
    		e.speed       = entry.speed;
    			
    		// Removing during iteration is allowed because the iterator walks a snapshot; break
    		// stops after the first match.
    		apps.remove(entry);
    		    		
    		break;
    	}    	
    	
    	return e;
    }
    
    /**
     * densityDpi is the screen's dots per inch, which addAppRow buckets to size icons.
     */
    public int getScreenDensity()
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	return metrics.densityDpi;
    }
    
    /**
     * Identifies a row's table by comparing its parent view: 3 for blockTable, 2 for ruleTable, 1
     * for fullTable, and 0 for anything else. A 0 matches none of the branches in the dialogs.
     */
    public int getTableIndex(View v)
    {    	
    	if (v.getParent()==blockTable)return 3;
    	
    	if (v.getParent()==ruleTable) return 2;
    	
    	if (v.getParent()==fullTable) return 1;
    	
    	return 0;
    }
    
    /**
     * Shows a one-button dialog titled BWR Info whose OK button only dismisses it.
     */
    public void showInfoDialog(String text)
    { 	
		DialogHolder holder = new DialogHolder();
		
	    final AlertDialog infoDialog = DialogFactory.createInfoDialog(this,getLayoutInflater(),holder,"BWR Info",text,dialogParent);
       
        ((Button)holder.root.findViewById(ViewIds.dialogExtraButton)).setVisibility(View.GONE);
        
        final Button neutralOption     = ((Button)holder.root.findViewById(ViewIds.dialogOkButton));
        
        neutralOption.setText("OK");        
        
        neutralOption.setOnClickListener(new View.OnClickListener() 
		{				
		   @Override
		   public void onClick(View arg0) 
		   {
			   infoDialog.dismiss();
		   }
		});
        
        infoDialog.show();
        
        // Setting a transparent decor background lets the inflated layout's own shape show instead
        // of the default dialog frame.
        infoDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        
        // When the layout provides dialogParent, the shown dialog's window attributes are copied
        // and overridden with a fixed 400x500 pixel size, centered.
        if (dialogParent!=null)
        {
	         WindowManager.LayoutParams params =  new WindowManager.LayoutParams();
	         params.copyFrom(infoDialog.getWindow().getAttributes());
			 
	         params.y = 0;
	  		 params.x = 0;	  		        
	         params.width  = 400;
	         params.height = 500;
	             		        
	         params.gravity = Gravity.CENTER;
	  		        
	         infoDialog.getWindow().setAttributes(params);
        }
        
    }
    
    /**
     * Bulk move for a whole table, opened by long-pressing a table label; src uses the
     * getTableIndex numbering. Each button clears the source table's views, re-adds every moved
     * entry as a row in the target table and moves the entry between lists, then dismisses the
     * dialog.
     */
    public void showMoveDialog(final int src)
    {
    	DialogHolder holder = new DialogHolder();
    	
    	// A label whose index is 3 gets no dialog; the method returns before anything is built.
    	if (src==3)return;
    	
	    final AlertDialog moveDialog = DialogFactory.createDialog(this,getLayoutInflater(),holder,"BWR Watcher","Do you want to watch this rule  in the status bar?",dialogParent);
	    //Cancel   
	    ((Button)holder.root.findViewById(ViewIds.dialogCancelButton)).setOnClickListener(new View.OnClickListener() 
		{				
		   @Override
		   public void onClick(View arg0) 
		   {
			   moveDialog.dismiss();
		   }
		});
            	    	
    	// The buttons come from the layout inflated into holder by DialogFactory; the option and
    	// neutral buttons are hidden for every source.
    	final Button positive        = ((Button)holder.root.findViewById(ViewIds.dialogPositiveButton));    	
        final Button negative        = ((Button)holder.root.findViewById(ViewIds.dialogNegativeButton));
        final Button neutral         = ((Button)holder.root.findViewById(ViewIds.dialogNeutralButton));
    	        
        ( (Button)holder.root.findViewById(ViewIds.dialogOptionButton)).setVisibility(View.GONE);
        neutral.setVisibility(View.GONE);
        
        if (src==3)
        {
        	negative.setVisibility(View.GONE);
        	
        	positive.setVisibility(View.VISIBLE);
       
        	positive.setText("Move all to Full");
	        negative.setText("Move all to Block");
    	
    	    positive.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				Iterator<AppEntry> iter = null;
    				    				
    				blockTable.removeAllViews();
    				
    				moveDialog.dismiss();
    				
					iter = ruleApps.iterator();
						
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
						
						addAppRow(entry,fullTable);
						fullApps.add(entry);
						ruleApps.remove(entry);
					}
    			}
    		});
    	    
    	    negative.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				Iterator<AppEntry> iter = null;
    				    				
    				blockTable.removeAllViews();
    				
    				iter = ruleApps.iterator();
						
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
						
						if (!entry.packageName.contains("browser")  &&
							!entry.packageName.contains("com.android.vending") &&
							!entry.packageName.contains("facebook") &&
							!entry.packageName.contains("skype")    &&
							!entry.packageName.contains("whatsapp")  &&
							!entry.packageName.contains("viber")  &&
							!entry.packageName.contains("youtube")  &&
							!entry.packageName.contains("chrome")  &&
							!entry.packageName.contains("maps")
							
							)
						{							
							ruleApps.remove(entry);
							
							addAppRow(entry,ruleTable);
							
							blockedApps.add(entry);
						}
						else
						{
							addAppRow(entry,blockTable);
						}
						
						
					}
					
					moveDialog.dismiss();
    			}
    		});
        	
        }
        else
        if (src==2)
        {
    	           
	        // Source is ruleTable (blockedApps), and both buttons keep the visibility they have in
	        // the layout.
	        positive.setText("Move all to Full");
	        negative.setText("Move all to Rule");
    	
    	    positive.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				Iterator<AppEntry> iter = null;
    				    				
    				ruleTable.removeAllViews();
    				
					iter = blockedApps.iterator();
						
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
						
						// Every blockedApps entry is moved, with no protected-package check, so
						// the list ends empty and ruleTable was already cleared above.
						blockedApps.remove(entry);
						
						addAppRow(entry,fullTable);
						
						fullApps.add(entry);
					}
					
					moveDialog.dismiss();
    			}
    		});
    	    
    	    negative.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				Iterator<AppEntry> iter = null;
    				    				
    				ruleTable.removeAllViews();
    				
					iter = blockedApps.iterator();
						
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
						
						blockedApps.remove(entry);
						
						addAppRow(entry,blockTable);
						
						// blockTable is where ruleApps are drawn, so the entry goes to ruleApps to
						// keep table and list in step.
						ruleApps.add(entry);
					}
					
					moveDialog.dismiss();
    			}
    		});
	    	
        }
        else
        if (src==1)
        {        	        	              	
        	// Source is fullTable. Only the negative button, labelled Move all to Rule, is shown.
        	positive.setVisibility(View.GONE);  
        	negative.setVisibility(View.VISIBLE);
    	    
	        positive.setText("Move all to Block");
	        negative.setText("Move all to Rule");
	        
	        positive.setOnClickListener(new View.OnClickListener() 
   		 {			  
    			@Override
    			public void onClick(View arg0) 
    			{	
    				Iterator<AppEntry> iter = null;

    				fullTable.removeAllViews();
    				 
    				moveDialog.dismiss();
    				
					iter = fullApps.iterator();
						
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
						  
						if ( entry.packageName.contains("browser")  ||
							 entry.packageName.contains("com.android.vending") 	||
							 entry.packageName.contains("facebook") ||
							 entry.packageName.contains("skype")    ||
							 entry.packageName.contains("whatsapp") ||
							 entry.packageName.contains("viber")    ||								 
							 entry.packageName.contains("youtube")  ||
							 entry.packageName.contains("chrome")  ||
							 entry.packageName.contains("maps")
								 
					       )
						 {
							addAppRow(entry,fullTable); 
							continue; 
						 }  
							
                        fullApps.remove(entry);
						 						
						addAppRow(entry,ruleTable);						
					    
						fullApps.add(entry);
					 }
			 }
		 });
    	    
    	    negative.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				Iterator<AppEntry> iter = null;
    				    				
    				fullTable.removeAllViews();
    				
					iter = fullApps.iterator();
						
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
						
						// Moves all fullApps entries into ruleApps and draws them in blockTable,
						// leaving fullApps empty.
						fullApps.remove(entry);
						
						addAppRow(entry,blockTable);
						
						ruleApps.add(entry);
					}
					
					moveDialog.dismiss();
    			}
    		});
	    	
        }
        
        moveDialog.show();
        
        // The same transparent background and fixed size as the info dialog, but shifted 10 px up
        // from center.
        moveDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        
        if (dialogParent!=null)
        {
	         WindowManager.LayoutParams params =  new WindowManager.LayoutParams();
	         params.copyFrom(moveDialog.getWindow().getAttributes());
			 
	         params.y=-10;
	  		 params.x = 0;	  		        
	         params.width  = 400;
	         params.height = 500;
	             		        
	         params.gravity = Gravity.CENTER;
	  		        
	         moveDialog.getWindow().setAttributes(params);        
        }         
    }
    	
    /**
     * Per-row menu opened by a long press. The handlers read the speed from the row's labelFor id,
     * move the row view first, and then call moveApp to move the list entry.
     */
    public void showAppMenu(int rate, final View v)
    {
    	DialogHolder holder = new DialogHolder();
    	
    	final int src = getTableIndex(v);
    		
    	// Rows in blockTable may only offer a move to full while fullTable holds fewer than 5
    	// rows. With 5 rows already there, the info dialog explains the limit and no menu opens.
    	if (src==3)
    	{
    		if (fullTable.getChildCount() >=5)
    		{
    			showInfoDialog("Only 5 apps are allowed to run full speed.\n\nOtherwise increase the speed of the rule you created.");
    			return;
    		}
    	}
    	
	    final AlertDialog menuDialog = DialogFactory.createDialog(this,getLayoutInflater(),holder,"BWR Watcher","Do you want to watch this rule  in the status bar?",dialogParent);
	    //Cancel
	    
        ((Button)holder.root.findViewById(ViewIds.dialogCancelButton)).setOnClickListener(new View.OnClickListener() 
		{				 
		   @Override
		   public void onClick(View arg0) 
		   {
			   menuDialog.dismiss();
		   }
		});
            	    	
    	 final Button positive        = ((Button)holder.root.findViewById(ViewIds.dialogPositiveButton));    	
         final Button negative        = ((Button)holder.root.findViewById(ViewIds.dialogNegativeButton));
         final Button neutral         = ((Button)holder.root.findViewById(ViewIds.dialogNeutralButton));
         
         ( (Button)holder.root.findViewById(ViewIds.dialogOptionButton)).setVisibility(View.GONE);
         neutral.setVisibility(View.GONE);
         
        // From blockTable (ruleApps), only Move to Full is visible.
        if (src==3)
        {
               
	        positive.setText("Move to Full");
	        negative.setVisibility(View.GONE);
	        positive.setVisibility(View.VISIBLE);
	        negative.setText("Move to Block");
    	
    	    positive.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
					int rate = v.getLabelFor();
					
					menuDialog.dismiss();
					
					// The view is moved before moveApp runs. Because moveApp(rate,3,1) cannot
					// refuse, there is no rollback here.
					blockTable.removeView(v);
		    		fullTable.addView(v,0);
		    		
		    		moveApp(rate,3,1);
    			}
    		});
    	    
    	    negative.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				blockTable.removeView(v);
    				
    				menuDialog.dismiss();
    					
					ruleTable.addView(v,0);
			    		
					// A move into ruleTable can be refused by moveApp for protected packages. In
					// that case it returns null and the view is put back on top of blockTable, so
					// the table and list stay in step.
					AppEntry e = moveApp(v.getLabelFor(),3,2);
					
			    		if (e==null)
			    		{
			        		ruleTable.removeView(v);
			        		
			        		menuDialog.dismiss();
					    	
							blockTable.addView(v,0);
			        	}
    			}
    		});
        	
        }
        else
        if (src==2)
        {
    	           
	        positive.setText("Move to Full");
	        negative.setText("Move to Rule");
    	
    	    // From ruleTable (blockedApps) both moves go straight through, because moveApp applies
    	    // no package check when the source is table 2.
    	    positive.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
					ruleTable.removeView(v);
	    			
	    			menuDialog.dismiss();
					
		    		fullTable.addView(v,0);
		    		
		    		// Source 2, target 1: the entry goes from blockedApps to fullApps.
		    		moveApp(v.getLabelFor(),2,1);
    			}
    		});
    	    
    	    negative.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
					ruleTable.removeView(v);
	    			
	    			menuDialog.dismiss();
					
		    		blockTable.addView(v,0);
		    		
		    		// Source 2, target 3: the entry goes from blockedApps to ruleApps, matching
		    		// the view moved into blockTable.
		    		moveApp(v.getLabelFor(),2,3);
    			}
    		});
	    	
        }
        else
        if (src==1)
        {        	        	              	
        	// From fullTable, only Move to Rule is visible; it moves the row to blockTable and its
        	// entry to ruleApps.
        	positive.setVisibility(View.GONE);  
        	negative.setVisibility(View.VISIBLE);
    	    
	        positive.setText("Move to Block");
	        negative.setText("Move to Rule");
	    
    	    positive.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{  				
    				fullTable.removeView(v);
    				
    				menuDialog.dismiss();
    				
    				ruleTable.addView(v,0);
		    		
		    		// Target 2 means blockedApps, where moveApp may refuse; a null result puts the
		    		// view back in fullTable.
		    		AppEntry e = moveApp(v.getLabelFor(),1,2);
					
		    		if (e==null)
		    		{
		        		ruleTable.removeView(v);
						
		        		fullTable.addView(v,0);	
		        	}
    			}
    		});
    	    
    	    negative.setOnClickListener(new View.OnClickListener() 
    		{			
    			@Override
    			public void onClick(View arg0) 
    			{
    				fullTable.removeView(v);
		    		
		    		menuDialog.dismiss();
		    		
		    		blockTable.addView(v,0);
		    		
		    		moveApp(v.getLabelFor(),1,3);
    			}
    		});
	    	
        }
        
        menuDialog.show();
        
        menuDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        
        if (dialogParent!=null)
        {
	         WindowManager.LayoutParams params =  new WindowManager.LayoutParams();
	         params.copyFrom(menuDialog.getWindow().getAttributes());
			 
	         params.y = -10;
	  		 params.x = 0;	  		        
	         params.width  = 400;
	         params.height = 500;
	             		        
	         params.gravity = Gravity.CENTER;
	  		        
	         menuDialog.getWindow().setAttributes(params);        
        }         
    }  

	/**
	 * Shown when moveApp refuses to move an app into blockedApps. The title is the package name,
	 * both buttons are hidden, and the dialog closes itself after 3 seconds.
	 */
	public void showBlockedWarning(String app)
    {
        DialogHolder holder = new DialogHolder();
		
	    final AlertDialog warnDialog = DialogFactory.createInfoDialog(this,getLayoutInflater(),holder,app,"Can't block this APP as it may be used in urgency purposes",dialogParent);
       
	    ((Button)holder.root.findViewById(ViewIds.dialogExtraButton)).setVisibility(View.GONE);	           	   
	    ((Button)holder.root.findViewById(ViewIds.dialogOkButton)).setVisibility(View.GONE);
        
	    warnDialog.show();
        
        warnDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        
        // Created on the calling thread, which is the UI thread here, so the dismiss runs on the
        // thread that owns the dialog.
        final Handler handler = new Handler();
        
        final  Runnable autoDismiss = new Runnable() 
        {
            @Override
            public void run()
            {
                  if (warnDialog.isShowing()) 
                  {
                	  warnDialog.dismiss();
                  }
            }
        };
        
        // Dismissing by any route cancels the pending auto-dismiss, so the runnable is not left
        // queued after the dialog is gone.
        warnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				handler.removeCallbacks(autoDismiss);				
			}
		});
        
        handler.postDelayed(autoDismiss, 3000); 
    }
    
    /**
     * Writes one list's package names, one per line, to a hidden file under filesDir. Type 1
     * writes fullApps to .full.conf and type 2 writes blockedApps to .block.conf. Any other type
     * leaves holder null. Speeds are not saved.
     */
    void saveRules(int type)
    {
    	CopyOnWriteArrayList       holder = null; 
    	
    	String file = "";
    	
    	switch(type)
    	{
    	   case 1:
    		   holder = fullApps;
    		   file = filesDir+"/.full.conf";
    		   break;
    		   
    	   case 2: 
    		   holder = blockedApps;
    		   file = filesDir+"/.block.conf";
    		   break;
    	   
    	}
    	
    	ArrayList list = new ArrayList();
    	
    	Iterator<AppEntry> iter = holder.iterator();
    
		while(iter.hasNext())
		{
			AppEntry entry = iter.next();
			
			String tmp = new String();
			
			// Each name is followed by a newline, so entries a.b and c.d produce "a.b\nc.d\n". An
			// empty list writes an empty string, which still replaces the file's contents.
			tmp = String.format("%s\n", entry.packageName);
			
			if (debug)
			System.out.println(entry.packageName);
			
			if (debug)
			System.out.println(entry.speed);
			
			list.add(tmp);			
		}
		
		String finalInput = "";
		
		Iterator<String> iter0 = list.iterator();
	    
		while(iter0.hasNext())
		{
			String entry = iter0.next();
			
			finalInput += entry;					
		}
		
		ruleStore.writeTextFileSynced(file, finalInput);
    }
    
    /**
     * Action-only broadcast with no extras, sent by Apply only when the firewall is enabled.
     */
    protected void sendApplyBroadcast()
    {
		Intent intent = new Intent("BW_RULER.APPS.FW_DO");
		intent.setAction("BW_RULER.APPS.FW_DO");
			
		sendBroadcast(intent);
    }
    
    protected void sendEnableBroadcast(int enable)
    {
		Intent intent = new Intent("BW_RULER.APPS.FW_ENABLE");
		intent.setAction("BW_RULER.APPS.FW_ENABLE");
			
		// The int extra is 1 to enable and 0 to disable.
		intent.putExtra("enable",enable);
			
		sendBroadcast(intent);
    }
    
    /**
     * Moves the entry with the given speed between lists using the getTableIndex numbering: 1
     * fullApps, 2 blockedApps, 3 ruleApps. It returns the moved entry. It returns null when the
     * move is refused, or when fromTable is not 1, 2 or 3.
     */
    public AppEntry moveApp(int rate,int fromTable,int toTable)
    {
    	AppEntry e = null;
    	
    	switch(fromTable)
    	{
    	    case 1: /*Full to x*/
    	    	  
    	    	  // The two legal targets from full are 3 (ruleApps) and, in the else branch,
    	    	  // blockedApps.
    	    	  e = extractApp(fullApps,rate);
    	    	  	    	    
    	    	  if (e!=null)
    	    	  {
    	    		  if (toTable==3) 
    	    		  {
    	    			  ruleApps.add(e);		
    	    		  }
    	    		  else
    	    		  {
    	    			// A package containing any of these five substrings is never put into
    	    			// blockedApps from here. For example, a name containing "whatsapp"
    	    			// triggers the warning instead.
    	    			if (e.packageName.contains("com.android.vending") ||
    	    				e.packageName.contains("facebook") ||
    	    				e.packageName.contains("skype")    ||
    				        e.packageName.contains("whatsapp") ||
    	    				e.packageName.contains("viber")
    	    			   )
    	    			{
    	    				showBlockedWarning(e.packageName);
    	    				// add appends, so a refused entry goes back to the end of its list
    	    				// rather than its old position.
    	    				fullApps.add(e);
    	    				return null;
    	    			}
    	    			
    	    			blockedApps.add(e); 
    	    		  }
    	    	  }
    	    	    	    	          	    	 
    	    	  break;
    	    	  
    	    // Moves out of blockedApps have no package check.
    	    case 2: /*Block --> X*/
    	    	
    	    	  e = extractApp(blockedApps,rate);    	    	 
    	    	  
    	    	  if (e!=null)
    	    	  {
    	    		  if (toTable==3)
    	    		  {
    	    			  ruleApps.add(e);
    	    		  }
    	    		  else
    	    		  {
    	    			  fullApps.add(e);
    	    		  }
    	    		  
    	    	  }

    	    	  break;
    	    	  
    	    case 3: /*Rule --> X*/
    	    	
    	    	 e = extractApp(ruleApps,rate);
    	    	 
                 if (e!=null)
                 {
    	    	     if (toTable==2)
    	    	     {
    	    	    	 // Same five-substring check as the full-to-block move, applied when
    	    	    	 // ruleApps entries go to blockedApps.
    	    	    	 if (e.packageName.contains("com.android.vending") || 
    	    	    		 e.packageName.contains("facebook")            ||
    	    	    		 e.packageName.contains("skype")               || 
    	    	    		 e.packageName.contains("whatsapp")            ||  
    	    	    		 e.packageName.contains("viber")	
    	    	    	  )
   	    			    {
   	    				   showBlockedWarning(e.packageName);   	    				    
   	    				   ruleApps.add(e);
   	    				   return null;
   	    			    }
   	    			 
    	    	    	 blockedApps.add(e);
    	    	    	     	    	    	     
    	    	     }
    	    	     else
    	    	     {
	    	    	     fullApps.add(e);
	    	    	 }
                 }
    	    	 
    	    	 break; 
    	    	 
    	}

    	// Null comes back only from a refusal above or an unknown fromTable.
    	return e;
    }

	@Override 
    protected void onCreate(Bundle savedInstanceState)
	{	
		// Must run before setContentView, because a window feature cannot be requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.appsActivity);			
            
        super.onCreate(savedInstanceState);
        
        activity = this;
        
        // Parent of the files directory plus "/files/", so the path ends with a slash, and
        // saveRules appends its own "/".
        filesDir = getApplicationContext().getFilesDir().getParent().concat("/files/");
        
        ruleStore.setDataDir(filesDir);
        
        networkMonitor = new  NetworkMonitor(getBaseContext());
        
        final ViewGroup main_layout = (RelativeLayout) findViewById(ViewIds.mainLayout);
        
        // A 100x100 pixel spinner is added on top of the layout and hidden in onPostExecute.
        final ProgressBar loadingBar = new  ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
                   
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        main_layout.addView(loadingBar, lp);       
        
        loadingBar.setVisibility(View.VISIBLE);
        
        final  CheckBox fwCtl = (CheckBox)findViewById(ViewIds.firewallCheck);
        
        fwCtl.setChecked(false);
        
        // The checkbox starts from the stored firewall state; the listener below only updates
        // fwEnabled.
        if (ruleStore.isAppFirewallActive(getBaseContext()))
        {
        	fwCtl.setChecked(true);
        	fwEnabled = true;
        }
        else
        {
        	fwCtl.setChecked(false);
        	fwEnabled = false;
        }
        
        fwCtl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
		     @Override
		     public void onCheckedChanged (CompoundButton button, boolean isChecked) 
		     {
		    	 if (isChecked)
		    	 {
		    		 fwEnabled = true;
		    	 }
		    	 else
		    	 {
		    		 fwEnabled = false;
		    	 }
		    }
		     
		 });

        dialogParent = (LinearLayout)findViewById(ViewIds.dialogParent);
        
        // billing and purchaseHelper are created here; onStart and Apply both use them and rely on
        // onCreate having run first.
        billing = new LicenseManager(filesDir, getApplicationContext());
		
		billing.startConnection(getApplicationContext());
         
    	
    	purchaseHelper = new ProUnlockDialog(activity, billing);
    	
        // Empty lists cover the time before loading finishes. The background task then replaces
        // these references rather than filling them.
        blockedApps = new CopyOnWriteArrayList();
        fullApps    = new CopyOnWriteArrayList();
        ruleApps    = new CopyOnWriteArrayList();
          
        blockTable = (TableLayout)findViewById(ViewIds.blockTable);
        ruleTable  = (TableLayout)findViewById(ViewIds.ruleTable);
        fullTable  = (TableLayout)findViewById(ViewIds.fullTable);

	    final TextView full  = (TextView)findViewById(ViewIds.fullLabel);
	    final TextView block = (TextView)findViewById(ViewIds.blockLabel);
	    final TextView rule  = (TextView)findViewById(ViewIds.ruleLabel);
	    
        // Loading installed internet apps runs off the UI thread. Rows are added only in
        // onPostExecute, on the UI thread. Apply waits for it: until then the lists are empty.
        loading = true;
        new BackgroundTask<String, Void, String>()
        {
      	 	@Override  
      	 	protected String doInBackground(String... params) 
      	 	{
      	 		// fullApps and blockedApps are both derived from the installed-app list by type 1
      	 		// and type 2.
      	 		ruleApps    = ruleStore.getInstalledInternetApps(activity);	        
      	 		fullApps    = ruleStore.filterAppsByType(1,ruleApps);
      	 		blockedApps = ruleStore.filterAppsByType(2,ruleApps);
      	 		
	        	return "";
      	 	}
                
      	 	@Override
      	 	protected void onPostExecute(String result) 
      	 	{				
			 	loadingBar.setVisibility(View.GONE);
			 	loading = false;
				
				Iterator<AppEntry> iter = null;
			    			   
				if (!fullApps.isEmpty())
				{
					iter = fullApps.iterator();
					
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
				
						addAppRow(entry,fullTable);  
						
						// Only the speeds of load-time full entries make up the baseline
						// totalSpeed.
						totalSpeed+=entry.speed;
					}
					
				}		  
				   
				if (!blockedApps.isEmpty())
				{
					iter = blockedApps.iterator();
					
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
							   
						// blockedApps rows go to ruleTable, and ruleApps rows to blockTable below.
						addAppRow(entry,ruleTable);
					}
				   
				}
				   
				if (!ruleApps.isEmpty())
				{
					iter = ruleApps.iterator();
					
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
							   
						addAppRow(entry,blockTable);
					}
				   
				 }
				 
     	     }
        }.execute(new String[0]);

			
		// Full label maps to source 1, block label to 3 and rule label to 2, the same numbers
		// getTableIndex gives their tables.
		full.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View arg0) 
			{
				showMoveDialog(1);
				return true;
			}
		});
        
        block.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View arg0) 
			{
				showMoveDialog(3);
				return true;
			}
		});
        
        rule.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View arg0) 
			{
				showMoveDialog(2);
				return true;
			}
		});
        
        Button applyButton = (Button) findViewById(ViewIds.applyButton);
		applyButton.setOnClickListener(new View.OnClickListener() 
        {
        	 @Override
        	 public void onClick(View v) 
        	 {
                if (loading) return;

                // n is the current sum of fullApps speeds, and stays 0 when the list is empty.
                int n = 0;
                
                if (!fullApps.isEmpty())
				{
					Iterator<AppEntry> iter = fullApps.iterator();
					
					while(iter.hasNext())
					{
						AppEntry entry = iter.next();
							   
						n+=entry.speed;
					}
				   
				 }
				
				// The unlock dialog appears only when the user is neither subscribed nor unlocked
				// and the full speed sum has changed. For example, loaded full speeds 100 and 200
				// give 300; moving in a speed-50 app makes n 350 and stops the save.
				if (!billing.isUserSubscribed() && totalSpeed!=n && (!purchaseHelper.isUnlocked()))
				{	
					
					purchaseHelper.showUnlockDialog();
					return;
				}

        		// Both rule files are written before any broadcast is sent.
        		saveRules(2);       		
        		saveRules(1); 
        		
        		// The stored flag follows the checkbox; the apply broadcast goes out only when
        		// enabling.
        		if (fwEnabled)
        		{
        			sendEnableBroadcast(1);
        			ruleStore.putPrefInt(activity.getBaseContext(), "BWR_APP_FW_ACTIVE", 1);	   
        			
        			sendApplyBroadcast();
        		}
        		else
        		{
        			sendEnableBroadcast(0);
        			ruleStore.putPrefInt(activity.getBaseContext(), "BWR_APP_FW_ACTIVE", 0);	   
        		}
        		
        		// The activity closes after a successful apply; the cancel path below saves
        		// nothing.
        		finish();         	 
        	 }
        });
   
        Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() 
        { 
           
        	 @Override
        	 public void onClick(View v) 
        	 {                  
                 Intent i = new Intent();
                 
                 // Returns RESULT_CANCELED with an empty intent, leaving the files and stored flag
                 // untouched.
                 setResult(RESULT_CANCELED,i);
                 
                 apps_activity.this.finish();          	 
        	 }
        });

	}
	 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		  
	}
	
	@Override
	protected void onStart() 
	{	
		if (debug)
		System.out.println(">>>>>>>>>>>>> onStart APP <<<<<<<<<<<<<"); 
		
		// Reconnect only when billing is neither ready nor already connecting, so repeated starts
		// do not open overlapping connections.
		if (!billing.getBillingReady() && !billing.isConnecting())
		{
			billing.startConnection(getApplicationContext());
		}
		
		// The readiness is checked again right after the call; when it is still not ready, the
		// only effect is a log line.
		if (!billing.getBillingReady())
		{
			System.out.println("Problem setting APP billing:");    
		}
		
		super.onStart();
	}



}
