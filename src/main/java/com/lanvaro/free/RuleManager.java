/*
 * Keeps one list of bandwidth rules per network type, saves each list to its own dot-file under
 * baseDir, and runs active rules on two repeating timers. createList or reloadList fills a list
 * through parseRules, and saveRules writes it back through saveList. getRuleList maps type codes 1
 * to 4 and 6 to 8 to their lists and returns null for any other code. startRule applies a rule's
 * speed limits and puts a state-1 rule on runningRules, checked every 12000 ms. A rule with less
 * than 500000 quota left moves to urgentRules, checked every 5000 ms, and when updateUsageAlert
 * returns true it gets its fallback throttle and notifications, drops to state 0 and leaves its
 * timer list.
 */
package com.lanvaro.free;

import android.content.Context;
import android.content.Intent;

import app.core.RepeatingTimer;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing here is synchronized, so the timers' onTick bodies and the public methods can touch the
 * same lists. Every list is a CopyOnWriteArrayList, so each for-each loop walks a snapshot, and
 * the many loops that remove from the list they are walking never throw
 * ConcurrentModificationException.
 */
public class RuleManager { 
	
	/**
	 * Needed by every broadcast, every TrafficThrottle and most Preferences calls, so it must be
	 * set before any rule is started or changed.
	 */
	Context context;
    /**
     * These type codes match the case labels in saveRules, addRule, getRuleList, createList and
     * reloadList. Many methods use the literals 1 to 11 directly instead of these fields, so
     * changing a value here without changing those labels would split the two apart.
     */
    public final int mobileType=1;
    public final int wifiType=2;
    public final int bluetoothType=3;
    public final int usbType=4;
    /**
     * Code 5 has no field and no list. Every switch below gives it an empty case, so rules of type
     * 5 are neither stored nor saved.
     */
    public final int timedWifiType=6;
    public final int timedBluetoothType=7;
    public final int timedUsbType=8;
    /**
     * allTypes, basicTypes and timedTypes are group codes for saveRules only: 9 writes all seven
     * files, 10 the four basic ones, 11 the three timed ones. getRuleList returns null for them.
     */
    public final int allTypes=9;
    public final int basicTypes=10;
    public final int timedTypes=11;

    /**
     * Both flags are filled once, in the constructor, from the same isFeatureAvailable call, so
     * they always start with equal values.
     */
    boolean monitorEnabled=false;
    boolean notifyEnabled=false;
    
 
  /**
   * Rules polled by runningTimer. startRule adds only rules with state 1, and the running tick
   * removes a rule when it finishes or is handed to urgentRules.
   */
  CopyOnWriteArrayList runningRules;
   /**
    * Rules close to their quota, polled by urgentTimer. Entries come from scheduleUrgent, and each
    * one leaves the list when it finishes, is removed, or has its counters reset in
    * updateRunningRule.
    */
   CopyOnWriteArrayList urgentRules;
   /**
    * The per-type lists stay null until createList or reloadList runs for their type. addRule,
    * sizeOf and removeRuleById use them without a null check, so the list must be loaded before
    * those calls.
    */
   CopyOnWriteArrayList mobileRules;
   CopyOnWriteArrayList wifiRules;
   CopyOnWriteArrayList usbRules;
   CopyOnWriteArrayList bluetoothRules;
   CopyOnWriteArrayList timedWifiRules;
   CopyOnWriteArrayList timedUsbRules;
   CopyOnWriteArrayList timedBluetoothRules;  
   /**
    * Only gates the System.out.println traces in the timers and update methods.
    */
   boolean debug = false;
   
   NetworkMonitor networkMonitor=null;
    /**
     * startRule and removeRule treat a non-null inner timer field as a live schedule. A null field
     * makes startRule build a new RepeatingTimer instead of rescheduling this one.
     */
    public RepeatingTimer runningTimer = null;
    public RepeatingTimer urgentTimer=null;
   String baseDir;
   /**
    * The same Preferences object passed as helper. It supplies byte counters, usage checks,
    * notifications, tether limits, file reading and file writing.
    */
   Preferences networkHelper=null;
   
   /**
    * Only the two timer lists are created here. The per-type lists are left for createList or
    * reloadList, so a new manager holds no rules until a caller loads them.
    */
   public RuleManager( String base_dir, NetworkMonitor networkMonitor, Preferences helper ,Context context)
   {
	   runningRules = new CopyOnWriteArrayList();
	   urgentRules= new CopyOnWriteArrayList();

	   this.baseDir=base_dir;
       
       this.networkMonitor=networkMonitor;
	   networkHelper=helper;
	   this.context=context;
	   
	   
	   this.monitorEnabled=  helper.isFeatureAvailable();
		this.notifyEnabled=networkHelper.isFeatureAvailable();
   }
   

   
   
   /**
    * Appends r without checking for duplicates. The running tick calls this just before removing r
    * from runningRules, so a handed-over rule ends up in one list only. An existing live timer is
    * just rescheduled, so all urgent rules share one 5000 ms schedule.
    */
   void scheduleUrgent(FirewallRule r)
   {
	   urgentRules.add(r);
	   
	   // Reusing the timer avoids a second tick loop over the same urgentRules. The early return
	   // skips building a new anonymous timer.
	   if (urgentTimer != null && urgentTimer.timer != null )
	   {
		   urgentTimer.scheduleTimer(0, 5000, false);
		   return;
		   
	   }
       
       if ( debug ){System.out.println("Urgent TIMERRRR nullll");}
       
       urgentTimer = new RepeatingTimer()
       {
           @Override
           public void onTick()
           {
        		// An empty list cancels the timer, but the rest of this tick still runs over an
        		// empty snapshot and does nothing.
        		if ( urgentRules.size() == 0 )
     	      {
     	    	 this.cancelTimer(); 
     	      }
           	if ( debug ){System.out.println("Urgent TIMERRRR 1");}
           	
           	if ( debug ){System.out.println( urgentRules.size() );}
        	   
           	
        	   // usage is passed to updateUsageAlert and its value is read afterwards. One holder
        	   // serves every rule in this tick and is not reset between rules.
        	   TimeHolder usage = new TimeHolder();            
        	   // Each tick walks a snapshot of urgentRules taken when the loop starts, so rules
        	   // removed below are still visited in this pass and rules added meanwhile wait for
        	   // the next tick.
        	   for ( Object rule : urgentRules  )
        	   {
        		   FirewallRule usedRule = (FirewallRule) rule;
        		
        		   
        		   if ( usedRule == null )
        		   {
        			   continue;
        		   }
        		   // A quota of 0 or less, including the -1 that updateRunningRule uses to drop a
        		   // rule, is never polled.
        		   if ( usedRule.quota <= 0 )
        		   {
        			   continue;
        		   }
        		   // The interface name is fetched again for each test and each call. A rule is
        		   // skipped for this tick when the type has no name, an empty name, or a name of
        		   // 50 characters or more.
        		   if ( networkMonitor.getInterfaceName(usedRule.type) == null )
        		   {
        			   continue;
        		   }
        		   if ( networkMonitor.getInterfaceName(usedRule.type) == "" )
        		   {
        			   continue;
        		   }
        		   
        		   if ( networkMonitor.getInterfaceName(usedRule.type).length() >= 50 )
        		   {
        			   continue;
        		   }
        		   
        		   
        		   boolean run_now=false;
        		
        		   
        	 
        		   
	        		   // Types 6, 7, 8 and any other code outside the four basic ones pass true as
	        		   // the last argument of updateUsageAlert. The four basic types pass false.
	        		   // The running tick uses the same split for getBytesForType.
	        		   if ( usedRule.type != mobileType && usedRule.type != wifiType && usedRule.type != bluetoothType && usedRule.type != usbType )
	        		   {
	        			   // Unlike the running tick, this tick does not seed usage from lastUsed
	        			   // minus startTime and does not sample a missing baseline. The rule
	        			   // keeps whatever baseline it carried when it came over from
	        			   // runningRules.
	        			   run_now=networkHelper.updateUsageAlert(context,  networkMonitor.getInterfaceName(usedRule.type) ,usedRule.type,usedRule.quota,usedRule.startTime,usage,usedRule.baseline, true);
	        			   
	        		   }else
	        		   {
	        				run_now=networkHelper.updateUsageAlert(context,  networkMonitor.getInterfaceName(usedRule.type),usedRule.type,usedRule.quota,usedRule.startTime,usage,usedRule.baseline, false);
	        				
	        				
	        		   }
	        		   // With warnEnabled 1 a notification carrying the rule is sent on every 5000
	        		   // ms tick, before the quota result is checked.
	        		   if ( usedRule.warnEnabled == 1 )
	        		   {
	                       	 networkHelper.sendNotification(context,usedRule,true);
	                        
	                      
	        		   }
        		   
        		   // A true result from updateUsageAlert ends the rule. It gets the fallback
        		   // throttle, alerts, state 0 and a save, and then leaves urgentRules.
        		   if ( run_now )
        		   {
               		
               		if (debug){ System.out.println( usedRule.baseline );}
               		// Here lastUsed takes the holder's value as it is, without adding startTime,
               		// which differs from the else branch below.
               		usedRule.lastUsed=usage.value;
               		
               
	        		   
	        		   // The else-if test is the complement of the first test, so exactly one of
	        		   // the two throttle calls runs. A positive fallbackDown caps both directions
	        		   // at that value with mode 2. Otherwise mode 0 is applied with the
	        		   // non-positive value passed through.
	        		   if ( usedRule.fallbackDown > 0 )
    	               {
    	                 
    	               	 new TrafficThrottle(baseDir,context).applyThrottle(2,usedRule.type,networkMonitor.getInterfaceName(usedRule.type),usedRule.fallbackDown,usedRule.fallbackDown);
    	        
    	               }else if ( usedRule.fallbackDown <= 0 )
    	               { 
    	            	  
    	               	 new TrafficThrottle(baseDir,context).applyThrottle(0,usedRule.type,networkMonitor.getInterfaceName(usedRule.type),usedRule.fallbackDown,usedRule.fallbackDown);
    	        
    	               }
	                // A second notification, this time with a null rule, follows the throttle
	                // change for rules that warn.
	                if ( usedRule.warnEnabled == 1 )
	                {
	              	 networkHelper.sendNotification(context,null,true);
	         	  
	                }
                 // notifyType 1 and 3 both pass true, 2 passes false, and any other value shows no
                 // alert. The alert carries the rule's type and id.
                 switch ( usedRule.notifyType )
                 {
                 
     				case 1:
                  
                  	 
                  	 networkHelper.showAlertNotification(context, "BWR Info", " One of your rules is running out", usedRule.type,usedRule.ruleId,true);
                  	 break;
                     case 2:
                  	   networkHelper.showAlertNotification(context, "BWR Info", " One of your rules is running out", usedRule.type,usedRule.ruleId,false);
                  	  break;
                     case 3:
                  	   	networkHelper.showAlertNotification(context, "BWR Info", " One of your rules is running out", usedRule.type,usedRule.ruleId,true);
                  	   			
                  	  break;
                  	
                 }
                  
  	      
  	            // State 0 is set before saving so the file records the rule as stopped.
  	            // refreshRules, countActive and stopRules all skip rules with state 0.
  	            usedRule.state=0;
  	          
  	          // saveRules writes the per-type list, which still holds this rule, so the order of
  	          // the save and the removal from urgentRules does not change the file.
  	          saveRules( usedRule.type );
  	    	  urgentRules.remove(usedRule);
  	    	  
  	    	  sendUpdateView( usedRule.type );
  	    	// Cancelling inside the loop stops later ticks only. The snapshot loop still visits
  	    	// any remaining entries in this pass.
  	    	if ( urgentRules.size() == 0 )
  	      {
  	    	 this.cancelTimer();
  	      }

               }else
        	   {
	        		if ( debug )
	        		{
	        	
	        		System.out.println( "started at:");
	        		}
	        		
	        		if (debug){ System.out.println( usedRule.baseline );}
	        		
	        		if ( debug )
	        		{
	        			
	        			System.out.println( "Run Now:");
	        		}
	        		
	        		
	        		 // startTime carries usage from earlier periods, since refreshRules sets it
	        		 // from lastUsed. Example: startTime 300000 and usage.value 50000 give lastUsed
	        		 // 350000. The file is rewritten on every tick that reaches this branch.
	        		 usedRule.lastUsed = usedRule.startTime + usage.value;
	                 
        	          if (debug){ System.out.println(  usedRule.lastUsed );}
        	          
        	          // When the quota is not reached, the type's whole file is rewritten every
        	          // 5000 ms for each urgent rule.
        	          saveRules( usedRule.type );

        	}	 
        	   }
          }
       };
       urgentTimer.scheduleTimer(0, 5000, false);
       
   }
   
 
   
 
 
    /**
     * Restarts every rule of the type whose state is above 0. startTime is first moved up to
     * lastUsed, so right after a refresh the running tick seeds usage with lastUsed minus
     * startTime, which is 0. Example: lastUsed 300000 gives startTime 300000 and a seed of 0. A
     * null list (types 5, 9 and higher) or an empty list does nothing.
     */
    public void refreshRules( int type, boolean reset )
    {
        CopyOnWriteArrayList rules = getRuleList( type );
        if ( rules != null )
        {
            if( rules.size() > 0 )
            {
                
                for  ( Object rule: rules )
                {
                	FirewallRule r = (FirewallRule) rule;
                    if ( r.state > 0 )
                    {
                    	
                    	
                    	  
                        r.startTime = r.lastUsed;
                        // With reset the baseline is zeroed, and the running tick then samples a
                        // fresh one on its first pass. Without reset it is sampled here, with the
                        // tethering state choosing the last argument of getBytesForType.
                        if ( reset )
                        {
                        	
                        	r.baseline=0L;
                        	
                        }else
                        {
                        	
                        	if ( networkMonitor.isTethering(r.type) )
                        	{
                        		// The interface name comes from the method's type argument, while
                        		// the tethering test and the counter type come from the rule's own
                        		// type.
                        		r.baseline =  networkHelper.getBytesForType(context,networkMonitor.getInterfaceName(type), r.type,true);
                        	}else
                        	{
                        		r.baseline =  networkHelper.getBytesForType(context,networkMonitor.getInterfaceName(type), r.type,false);
                        	}
                        }	
                        // startRule ignores rules already in runningRules or urgentRules, and
                        // rules whose type is not connected.
                        startRule( r );
                    }
                }
            }
        }
    }
    
    /**
     * Each call rewrites whole files from the in-memory lists. Type 5 and unknown codes write
     * nothing, 9 writes all seven files, 10 the four basic files, and 11 the three timed files.
     * Case 11 then falls into default, which only returns.
     */
    void saveRules( int type )
    {
        switch( type )
        {
            case 1:
                
                this.saveList( this.mobileRules, baseDir + "/.mobr.conf" );
                break;
            case 2:
                
                this.saveList(  this.wifiRules, baseDir + "/.wifir.conf" );
                break;
            case 3:
                
                this.saveList( this.bluetoothRules, baseDir+"/.bluer.conf" );
                break;
            case 4:
                
                this.saveList( this.usbRules, baseDir + "/.usbr.conf" );
                break;
            case 5:
               
                break;
            case 6:
              
                this.saveList( this.timedWifiRules, baseDir + "/.twifir.conf" );
                break;
            case 7:
               
                this.saveList( this.timedBluetoothRules, baseDir + "/.tbluer.conf" );
                break;
            case 8:
              
                this.saveList( this.timedUsbRules, baseDir + "/.tusbr.conf" );
                break;
            case 9:
                this.saveList( this.mobileRules, baseDir + "/.mobr.conf" );
                this.saveList(  this.wifiRules, baseDir + "/.wifir.conf" );
                this.saveList( this.usbRules, baseDir + "/.usbr.conf" );
                this.saveList( this.bluetoothRules, baseDir+"/.bluer.conf" );
                this.saveList( this.timedWifiRules, baseDir + "/.twifir.conf" );
                this.saveList( this.timedUsbRules, baseDir + "/.tusbr.conf" );
                this.saveList( this.timedBluetoothRules, baseDir + "/.tbluer.conf" );
                return;
            case 10:
              
                this.saveList( this.mobileRules, baseDir + "/.mobr.conf" );
                this.saveList(  this.wifiRules, baseDir + "/.wifir.conf" );
                this.saveList( this.usbRules, baseDir + "/.usbr.conf" );
                this.saveList( this.bluetoothRules, baseDir+"/.bluer.conf" );
                break;
            case 11:
              
                this.saveList( this.timedWifiRules, baseDir + "/.twifir.conf" );
                this.saveList( this.timedUsbRules, baseDir + "/.tusbr.conf" );
                this.saveList( this.timedBluetoothRules, baseDir + "/.tbluer.conf" );
            default:
                return;
        }
    }
    /**
     * Broadcasts with the type as the int extra network_id. Callers send it after a tether upload
     * limit changes.
     */
    protected void sendRestartWan( int type )
    {
      

        final Intent intent = new Intent( "BW_RULER.TCONFIG.RESTART_WAN");
	    intent.setAction("BW_RULER.TCONFIG.RESTART_WAN");
	   
	    intent.putExtra("network_id", type);
	    context.sendBroadcast(intent);
    }
    /**
     * Writes the whole list as one text, one line per rule, through writeTextFileSynced. An empty
     * list writes an empty file. startTime and baseline are not written at all, and parseRules
     * reads no sv key, so priority does not come back after a reload.
     */
    public void saveList( final CopyOnWriteArrayList list , final String filename )
    {
       
      
       
            // Lines are collected first and joined afterwards, so an empty list produces an empty
            // string and the file is still rewritten.
            ArrayList file = new ArrayList();
            for ( Object rule : list )
            {
            	FirewallRule r= (FirewallRule) rule;
            	
				// One line per rule: i, n, d, u, fd, nt, a, r, e, fs, wt, sv as key:value pairs
				
            	String line = String.format("i:%d;n:%d;d:%d;u:%d;fd:%d;nt:%d;a:%d;r:%d;e:%d;fs:%d;wt:%d;sv:%d\n", 
								r.ruleId,
								r.type,
								r.downLimit,
								r.upLimit,
								r.fallbackDown,
								r.notifyType,
								r.quota,
								r.lastUsed,
								r.state,
								r.repeat,
								r.warnEnabled,
								r.priority
								);

				// Each line ends in a newline from the format string. Example: a rule with id 3,
				// type 2, down 500, up -1, fallback 100, notify 1, quota 1000000, used 0, state 1,
				// repeat 0, warn 0 and priority 0 saves as
				// i:3;n:2;d:500;u:-1;fd:100;nt:1;a:1000000;r:0;e:1;fs:0;wt:0;sv:0.
				file.add(line);
			}
			
			// Build the text string
			String text = "";
			for ( String line : (ArrayList<String>) file ) {
				text += line;
			}
			
			// Write the text file
			networkHelper.writeTextFileSynced( filename, text );
            

            

        
    }
    
    /**
     * Applies mode 2 with the fixed value 5608 for both directions on the type's current
     * interface. removeRule calls it for a connected type that is not tethering, in place of a
     * plain mode 0 reset.
     */
    void notifyRule( int type )
    {
     	new TrafficThrottle(baseDir,context).applyThrottle(2,type,networkMonitor.getInterfaceName(type),5608,5608);
    }
    
    /**
     * Walks types 8, 6, 1, 7, 2 and 3 in that order. Type 4 is not in the sequence, so usb rules
     * are left running.
     */
    public void removeAllRunning()
    {
    	this.removeRunning( 8 );
        this.removeRunning( 6 );
        this.removeRunning( this.mobileType );
        this.removeRunning( 7 );
        this.removeRunning( this.wifiType );
        this.removeRunning( this.bluetoothType );
    }
    
    /**
     * Searches runningRules first and then urgentRules, and handles only the first entry that
     * matches both type and id before returning. The rule's state is not changed, so the saved
     * file still marks it active and a later refreshRules can start it again.
     */
    void removeRule( final int networkType, final int ruleId )
    {
      
    	if ( this.runningRules != null )
    	{
    		if ( this.runningRules.size() > 0 )
    		{	
    			
    			for ( Object next : this.runningRules )
    			{
    				FirewallRule r = (FirewallRule) next;
    				if ( r.type == networkType )
                    {
    					if ( r.ruleId == ruleId )
                        {
    						
    						// The type's file is saved before the removal, but saveRules writes
    						// the per-type list, so the removal does not affect what is written.
    						this.saveRules( r.type );
    						this.runningRules.remove(r);
    						
                            // The running timer is cancelled once its last rule is gone, so an
                            // idle timer does not keep ticking every 12000 ms.
                            if ( this.runningRules.size() == 0 )
                            {
                                if ( this.runningTimer != null && this.runningTimer.timer != null )
                                {
                                    this.runningTimer.cancelTimer();
                                    
                                    
                                }
                            }
                            
    						// Throttle cleanup only runs for rules that set a download cap or a
    						// fallback. Rules without either leave the interface as it is.
    						if(r.downLimit > 0 || r.fallbackDown > 0)
    						{

    							// A tethering or unconnected type is reset with mode 0. A connected
    							// type that is not tethering gets notifyRule's mode 2 call instead.
    							if ( networkMonitor.isTethering( r.type ) || !networkMonitor.isConnected( r.type ) )
                                {
                                    final TrafficThrottle throttle = new TrafficThrottle(baseDir,context);
                                    throttle.applyThrottle( 0, r.type, networkMonitor.getInterfaceName( r.type ), 0, 0 );
                                }else
                                {  
                                   notifyRule( r.type ); 
                                }
    							
    						}
                            // Receivers of the clean-rule broadcast get the rule's type even when
                            // no throttle was changed.
                            this.sendCleanRule( r.type );

                            if ( r.warnEnabled == 1 )
                            {
                            	
                            
                               	 networkHelper.sendNotification(context,null,true);
                          	  
                            }
    						return;
    					}
                    }
    			}
    		}	
    	}
        // Reached only when no running entry matched. Urgent entries are reset with mode 0,
        // whatever their tethering or connection state.
        if ( this.urgentRules != null )
        {
        	if ( this.urgentRules.size() > 0 )
        	{
        		for ( Object next : this.urgentRules )
        		{
        			FirewallRule r = (FirewallRule) next;
        			if ( r.type == networkType )
                    {
        				if ( r.ruleId == ruleId )
                        {
        					
        					
        					this.saveRules( r.type );
        					
        					this.urgentRules.remove(r);
        					
                            if ( this.urgentRules.size() == 0 )
                            {
                                if ( this.urgentTimer != null && this.urgentTimer.timer != null )
                                {
                                    this.urgentTimer.cancelTimer();
                                }
                            }
                            
        					// Unlike the running branch, a rule with limits here is always reset
        					// with mode 0, and notifyRule is never called.
        					if(r.downLimit > 0 || r.fallbackDown > 0)
    						{
    							

    							TrafficThrottle throttle = new TrafficThrottle(baseDir,context);
        						throttle.applyThrottle(0,r.type,networkMonitor.getInterfaceName(r.type),0, 0 );
    							
    						}
        					this.sendCleanRule( r.type );
                            
                            if ( r.warnEnabled == 1 )
                            {
                            	
                            
                               	 networkHelper.sendNotification(context,null,true);
                          	  
                            }
        					return;
        			    
        				}
                    }
          
        		}	
        	}	
           
        }
    }
    
    /**
     * removeRule pulls each active rule off its timer and resets its throttle, and it saves the
     * file on each call. The final save here makes one more write, so n active rules give n + 1
     * writes.
     */
    public void removeRunning( final int networkType )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null && rules.size() > 0 )
        {
            for ( Object next : rules )
            {
                if ( ((FirewallRule)next).state > 0 )
                {
                    this.removeRule( ((FirewallRule)next).type, ((FirewallRule)next).ruleId );
                }
            }
            this.saveRules( networkType );
        }
    }
    /**
     * Uses the same six types in the same order as removeAllRunning, so type 4 is not included.
     */
    public void clearAllForced()
    {
    	this.clearForced( 8 );
        this.clearForced( 6 );
        this.clearForced( this.mobileType );
        this.clearForced( 7 );
        this.clearForced( this.wifiType );
        this.clearForced( this.bluetoothType );
    }
    
    /**
     * Acts only when the timer copy of the rule still has warnEnabled equal to 1. That entry's
     * warning is cleared and the file saved. A rule in neither timer list is left alone here.
     */
    void clearForcedRule( final int networkType, final int ruleId )
    {
      
    	if ( this.runningRules != null )
    	{
    		if ( this.runningRules.size() > 0 )
    		{	
    			
    			for ( Object next : this.runningRules )
    			{
    				FirewallRule r = (FirewallRule) next;
    				if ( r.type == networkType )
                    {
    					if ( r.ruleId == ruleId && r.warnEnabled == 1 )
                        {
    						networkHelper.sendNotification(context,null,true);
    						r.warnEnabled=0;
    						
    						this.saveRules( r.type );
    						
    						return;
    					}
                    }
    			}
    		}	
    	}	
        if ( this.urgentRules != null )
        {
        	if ( this.urgentRules.size() > 0 )
        	{
        		for ( Object next : this.urgentRules )
        		{
        			FirewallRule r = (FirewallRule) next;
        			if ( r.type == networkType )
                    {
        				if ( r.ruleId == ruleId && r.warnEnabled == 1 )
                        {
    						networkHelper.sendNotification(context,null,true);
    						r.warnEnabled=0;
    						
    						
    						this.saveRules( r.type );
        					
        					return;
        				}
                    }	
        		}
        		 
            	
            }	
        }
    }
    /**
     * Any warnEnabled above 0 is cleared on the list entry once clearForcedRule has reset the
     * notification of a running or urgent rule, and the file is saved once per such rule.
     */
    public void clearForced( final int networkType )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null && rules.size() > 0 )
        {
            for ( Object next : rules )
            {
                if ( ((FirewallRule)next).warnEnabled > 0 )
                {
                    // clearForcedRule may find nothing to do, because the rule is not on a timer
                    // or its timer copy already has warnEnabled 0. This entry is cleared in either
                    // case.
                    this.clearForcedRule( ((FirewallRule)next).type, ((FirewallRule)next).ruleId ); 
                	((FirewallRule)next).warnEnabled=0;
                    // A save follows each cleared rule, so several warning rules mean several
                    // writes of the same file.
                    this.saveRules( networkType );
                }
            }
           
        }
    }
    /**
     * Copies the editable fields from edited into the stored rule with the same type and id.
     * Throttles, timers and the file are left alone; updateRunningRule handles a running rule.
     * type, ruleId, baseline and priority are not copied.
     */
    public void updateRule( FirewallRule edited, int type,int id)
    {
    	if(debug){	System.out.println( "update_rule"); }
    	
    	
    	 final CopyOnWriteArrayList rules = this.getRuleList( type );
         if ( rules != null && rules.size() > 0 )
         {
             for ( Object next : rules )
             {
            	 // The list is chosen by type already, so this test only skips entries whose
            	 // stored n field differs from the list they were loaded into.
            	 if ( ((FirewallRule)next).type == type )
                 {
            		 if ( ((FirewallRule)next).ruleId == id )
                     {
            			FirewallRule stored=((FirewallRule)next); 

            			stored.state=edited.state;
            			stored.quota=edited.quota;
            			stored.lastUsed=edited.lastUsed;
            			
            			// A zeroed usage also zeroes startTime, so the next running tick seeds
            			// usage with 0 - 0 and counts from scratch. Example: edited.lastUsed 0 on
            			// a rule with startTime 300000 leaves both at 0.
            			if ( edited.lastUsed == 0 )
        				{
        					stored.startTime=0;
        				}	
            		
            			// Quota 0 forces lastUsed to 0 even when edited carries a value, because
            			// this check comes after the copy.
            			if ( edited.quota == 0 )
        				{
        					stored.lastUsed=0;
        				}
            			stored.downLimit=edited.downLimit;
            			stored.upLimit=edited.upLimit;
            			stored.fallbackDown=edited.fallbackDown;
            			stored.notifyType=edited.notifyType;
            			stored.repeat=edited.repeat;
            			    stored.warnEnabled=edited.warnEnabled;
            		
                     }
                 }
             }
         }
    	
        	
    	
    	
    }
    /**
     * Changes only the copies held by runningRules and urgentRules, and applies them at once. The
     * stored list and file are left to updateRule and a later save. Both lists are searched, and
     * every entry matching type and id is updated.
     */
    public void updateRunningRule( FirewallRule edited, int type,int id)
    {
    	if(debug){	System.out.println( "update_rule_running"); }
    	
    	 if ( this.runningRules != null )
         {
         	if ( this.runningRules.size() > 0 )
         	{	
         		
         		for ( Object next : this.runningRules )
         		{
         			FirewallRule r = (FirewallRule) next;
         			if ( r.type == type )
                    {
         				if ( r.ruleId == id )
                        {
         				
         					// A new positive download cap clears the old throttle with mode 0 and
         					// then applies mode 2 with the new value both ways. A cap of 0 or less
         					// only clears it. Either way a matching value does nothing.
         					if ( edited.downLimit != r.downLimit)
         					{
         						r.downLimit=edited.downLimit;
         						
         						if ( edited.downLimit >  0)
     							{
         							new TrafficThrottle(baseDir,context).applyThrottle(0,r.type,networkMonitor.getInterfaceName(r.type),0,0);
         	    					new TrafficThrottle(baseDir,context).applyThrottle(2,r.type,networkMonitor.getInterfaceName(r.type),r.downLimit,r.downLimit );
         							this.sendSpeedSet(r.type);
         							
     							}else if ( edited.downLimit <=  0)
     							{
     								new TrafficThrottle(baseDir,context).applyThrottle(0,r.type,networkMonitor.getInterfaceName(r.type),0, 0 );
     							}
         					}	
         					// A new upload limit is pushed with setTetherLimit. The WAN restart
         					// broadcast is sent only when the rule also has a download cap.
         					if ( edited.upLimit != r.upLimit)
         					{
         						r.upLimit=edited.upLimit;
         						networkHelper.setTetherLimit(r.type,r.upLimit );
         						if ( r.downLimit > 0 )
         						{
         							this.sendRestartWan(r.type);
         						}
         					}
         					if ( edited.fallbackDown != r.fallbackDown)
         					{
         						r.fallbackDown=edited.fallbackDown;
         					}
         					// The quota can only rise, and only above what is already used.
         					// Example: quota 1000000 and lastUsed 800000 reject 900000 (not above
         					// the quota) and accept 1200000.
         					if ( edited.quota > r.quota && edited.quota > r.lastUsed )
         					{
         						r.quota = edited.quota;
         					}
         					if ( edited.notifyType != r.notifyType )
         					{
         						r.notifyType=edited.notifyType;
         					}
         					
         					
         					// lastUsed 0 in edited resets all three counters, and baseline 0 makes
         					// the next tick take a fresh reading.
         					if ( edited.lastUsed == 0 && r.lastUsed != 0)
         					{
         						r.lastUsed=0;
         						r.startTime=0;
         						r.baseline=0L;
         						
         					}
         					
         					// -1 takes the rule off the running timer without any throttle reset
         					// or save. The quota field itself stays unchanged, because -1 fails
         					// the quota test above.
         					if ( edited.quota == -1 )
         					{
         						this.runningRules.remove(r);
         						if ( this.runningRules.size() == 0 )
         						{
         							// runningTimer is not checked for null here. A rule can only
         							// be in runningRules after startRule has built the timer in
         							// the same call that added it.
         							this.runningTimer.cancelTimer();
         						}
         						
         					}
         						
         					
         					
         					
         				}
         			}
         		}
         	}
         }
    	 
    	 // The urgent branch differs from the running one. A non-positive cap is stored without a
    	 // throttle change, setTetherLimit is not called, and the restart broadcast depends on the
    	 // new upload limit being positive.
    	 if ( this.urgentRules != null )
         {
         	if ( this.urgentRules.size() > 0 )
         	{	
         		
         		for ( Object next : this.urgentRules )
         		{
         			FirewallRule r = (FirewallRule) next;
         			if ( r.type == type )
                    {
         				if ( r.ruleId == id )
                        {
         				
         					if ( edited.downLimit != r.downLimit)
         					{
         						r.downLimit=edited.downLimit;
         						
         						if ( edited.downLimit >  0)
     							{
         							new TrafficThrottle(baseDir,context).applyThrottle(0,r.type,networkMonitor.getInterfaceName(r.type),0,0);
         	    					new TrafficThrottle(baseDir,context).applyThrottle(2,r.type,networkMonitor.getInterfaceName(r.type),r.downLimit,r.downLimit );
         							this.sendSpeedSet(r.type);
     							}
         						
         					}	
         					if ( edited.upLimit != r.upLimit)
         					{
         						r.upLimit=edited.upLimit;
         						if ( edited.upLimit > 0 )
         						{
         							this.sendRestartWan(r.type);
         						}
         						
         					}
         					if ( edited.fallbackDown != r.fallbackDown)
         					{
         						r.fallbackDown=edited.fallbackDown;
         					}
         					if ( edited.quota > r.quota && edited.quota > r.lastUsed )
         					{
         					    	r.quota= edited.quota;
         					}
         					
         					
         					if ( edited.notifyType != r.notifyType )
         					{
         						r.notifyType=edited.notifyType;
         					}
         					
         					// The rule must leave urgentRules before startRule runs, because
         					// startRule returns early for any rule isRunning still finds. With
         					// state 1 and a connected type it lands back in runningRules with
         					// fresh counters.
         					if ( edited.lastUsed == 0 && r.lastUsed != 0)
         					{
         						r.lastUsed=0;
         						r.startTime=0;
         						r.baseline=0L;
         						     this.urgentRules.remove(r);
         				         	if ( this.urgentRules.size() == 0 )
         				          {
         						     this.urgentTimer.cancelTimer(); 
         				          }
         						this.startRule(r);
         						
         					}
         					
         					// Dropping from urgentRules here leaves the throttle and the file
         					// untouched, the same as in the running branch.
         					if ( edited.quota == -1)
         					{
         						  this.urgentRules.remove(r);
         				         	if ( this.urgentRules.size() == 0 )
         				          {
         						     this.urgentTimer.cancelTimer(); 
         				          }
         						
         						
         					}
         					
         					
         				}
         			}
         		}
         	}
         }
    	
        	
    	
    	
    }
    
    
    /**
     * Order matters. Running rules are first taken off the timers and their throttles reset. Then
     * every limit is set to -1 and saved, and refreshAll restarts the rules with state above 0
     * without any throttle, tether limit or restart broadcast.
     */
    public void resetAll()
    {
        this.removeAllRunning();
        this.resetType( 8 );
        this.resetType( 6 );
        this.resetType( this.mobileType );
        this.resetType( 7 );
        this.resetType( this.wifiType );
        this.resetType( this.bluetoothType );
        this.refreshAll();
    }
    
    /**
     * Sets every rule of the type to -1 for download, fallback and upload, then saves once. A null
     * or empty list writes nothing.
     */
    public void resetType( final int networkType )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType);
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next : rules )
                {
                	((FirewallRule)next).downLimit = -1;
                	((FirewallRule)next).fallbackDown = -1;
                	((FirewallRule)next).upLimit = -1;
                    
                }
                this.saveRules( networkType );
            }
        }
    }
    /**
     * Sent by removeRule after a rule leaves a timer list, with the type as network_id.
     */
    protected void sendCleanRule( int type )
    {
      

        final Intent intent = new Intent( "BW_RULER.TCONFIG.CLEAN_RULE");
	    intent.setAction("BW_RULER.TCONFIG.CLEAN_RULE");
	   
	    intent.putExtra("network_id", type);
	    context.sendBroadcast(intent);
    }
    /**
     * Sent after a positive download cap has been applied by startRule or updateRunningRule.
     */
    protected void sendSpeedSet( int type )
    {
      

        final Intent intent = new Intent( "BW_RULER.TCONFIG.SPEED_SET");
	    intent.setAction("BW_RULER.TCONFIG.SPEED_SET");
	   
	    intent.putExtra("network_id", type);
	    context.sendBroadcast(intent);
    }
    /**
     * Sent by both ticks after a rule has reached its quota and been set to state 0.
     */
    protected void sendUpdateView( int type )
    {
      

        final Intent intent = new Intent( "BW_RULER.TCONFIG.UPDATE_VIEW");
	    intent.setAction("BW_RULER.TCONFIG.UPDATE_VIEW");
	   
	    intent.putExtra("network_id", type);
	    context.sendBroadcast(intent);
    }
    /**
     * Appends to the type's list without checking for an existing id. Types 5 and 9, and any code
     * without a case, drop the rule silently. With save false the file keeps its old content until
     * another saveRules call.
     */
    void addRule( int networkType, FirewallRule rule, boolean save )
    {
   
    	
        switch ( networkType )
        {
            case 1:
                
                mobileRules.add(rule);
                if ( save )
                { 	
                    saveRules( networkType );
                }
                break;
            case 2:
                
                wifiRules.add( rule);
                if ( save )
                { 	
                    saveRules( networkType );
                }
                break;
            case 3: 
                
            	bluetoothRules.add(rule);
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 4:
                
            	usbRules.add(rule);
                
                if ( save )
                {  	
                    saveRules( networkType );
                }
                break;
            case 5:
                
                break;
            case 6:
                
            	timedWifiRules.add(rule);
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 7:
                
            	timedBluetoothRules.add(rule);
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 8:
                
            	timedUsbRules.add(rule);
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 9:
                
                break;
        }
    }

    /**
     * Same six types as the other bulk methods. Each stopRules call saves its own file.
     */
    public void stopAll()
    {
    	this.stopRules( 8 );
    	this.stopRules( 6 );
    	this.stopRules( this.mobileType );
    	this.stopRules( 7 );
    	this.stopRules( this.wifiType );
    	this.stopRules( this.bluetoothType );
    }
    /**
     * Every rule in the list with this id is set to state 0, regardless of type. runningRules,
     * urgentRules and throttles are not changed, and the file is saved even when nothing matched.
     */
    void stopRule( final int networkType, final int ruleId )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType);
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next : rules )
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        if ( ((FirewallRule)next).state > 0 )
                        {
                        
                        	((FirewallRule)next).state = 0;
                            
                        }
                    }
                }
            }
        }
 
        this.saveRules( networkType );
    }
    /**
     * stopRule saves once per active rule and this saves once more. An empty list writes nothing.
     */
    public void stopRules( final int networkType )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next : rules )
                {
                    if ( ((FirewallRule)next).state > 0 )
                    {
                        this.stopRule( ((FirewallRule)next).type, ((FirewallRule)next).ruleId );
                    }
                }
                 this.saveRules( networkType );
            }
           
        }
    }
    
    /**
     * Returns a new list on each call. An unreadable line is skipped only if it fails the filter
     * below, so any field keeps whatever value a new FirewallRule gives it when its key is
     * missing.
     */
    public CopyOnWriteArrayList parseRules(String filename) {
        CopyOnWriteArrayList rules = new CopyOnWriteArrayList();
		FirewallRule current;
		
		ArrayList<String> file = networkHelper.readLines(filename);
		
				
			// For each line in the file...
		for (String line : file )
		{
				// These are substring tests on whole lines, so a line passes whenever those
				// letters appear anywhere in it. A saved line always passes, because its keys
				// contain them.
				if (line.contains("i") && line.contains("d") && line.contains("fd") && line.contains("a") && line.contains("r") && line.contains("e")) {
			
					current = new FirewallRule();

					String[] field_list = line.split(";");
					for (String field : field_list) {
						// A field without a colon, or with a value that will not parse, throws
						// from here. Nothing in this method catches it, so one bad line aborts the
						// whole load.
						String[] parts = field.split(":");
						// The i and n keys are tested in their own ifs. Every other key goes
						// through one else chain that starts at d, so an i or n field also walks
						// that chain without matching. sv is in no branch and is ignored.
						if (parts[0].equalsIgnoreCase("i")) {
							current.ruleId = Integer.parseInt(parts[1]);
						}
						if (parts[0].equalsIgnoreCase("n")) {
							current.type = Integer.parseInt(parts[1]);
						}
						if (parts[0].equalsIgnoreCase("d")) {
							current.downLimit = Integer.parseInt(parts[1]);
						} else {
                            if (parts[0].equalsIgnoreCase("fd")) {
                                current.fallbackDown = Integer.parseInt(parts[1]);
                            } else {
                                if (parts[0].equalsIgnoreCase("u")) {
                                    current.upLimit = Integer.parseInt(parts[1]);
                                } else {
                                    if (parts[0].equalsIgnoreCase("nt")) {
                                        current.notifyType = Integer.parseInt(parts[1]);
                                    } else {
                                        if (parts[0].equalsIgnoreCase("a")) {
                                            current.quota = Long.parseLong(parts[1]);
                                        } else {
                                            if (parts[0].equalsIgnoreCase("r")) {
                                                current.lastUsed = Long.parseLong(parts[1]);
                                            } else {
                                                if (parts[0].equalsIgnoreCase("e")) {
                                                    current.state = Integer.parseInt(parts[1]);
                                                } else {
                                                    if (parts[0].equalsIgnoreCase("fs")) {
                                                        current.repeat = Integer.parseInt(parts[1]);
                                                    } else {
                                                        if (parts[0].equalsIgnoreCase("wt")) {
                                                            current.warnEnabled = Integer.parseInt(parts[1]);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
					}

					rules.add(current);
				}
			
		}
	
		return rules;
	}
    
	
    /**
     * Counts rules with state above 0. Types without a list count 0.
     */
    public int countActive( final int networkType )
    {
        int count = 0;
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next : rules )
                {
                    if ( ((FirewallRule)next).state > 0 )
                    {
                        ++count;
                    }
                }
            }
        }
        return count;
    }
    /**
     * Example: type 2 holding ids 3 and 7 returns 7. An empty or missing list returns 2.
     */
    public int maxRuleId( final int networkType )
    {
        // the network type itself is the starting value of the maximum
        int max = networkType;
        final CopyOnWriteArrayList rules =  this.getRuleList( networkType);
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next : rules )
                {
                    if ( ((FirewallRule)next).ruleId > max )
                    {
                        max = ((FirewallRule)next).ruleId;
                    }
                }
            }
        }
        return max;
    }
    
    /**
     * Sums the same six types as the other bulk methods, so active usb rules are not counted.
     */
    public int countActiveAll()
    {
        return this.countActive( 8 ) + this.countActive( 6 ) + this.countActive( this.mobileType ) + this.countActive( 7 ) + this.countActive( this.wifiType ) + this.countActive( this.bluetoothType );
    }
    /**
     * Unlike countRules, this reads the fields directly, so the list for the type must already be
     * loaded.
     */
    int sizeOf( final int networkType )
    {
        switch( networkType )
        {
            case 1:
                return this.mobileRules.size();
            case 2:
                return this.wifiRules.size();
            case 3:
                return this.bluetoothRules.size();
            case 4:
                return this.usbRules.size();
            case 5:
                break;
            case 6:
                return this.timedWifiRules.size();
            case 7:
                return this.timedBluetoothRules.size();
            case 8:
                return this.timedUsbRules.size();
        }
        return 0;
    }
    
    public int countAll()
    {
        // Same six types as countActiveAll.
        return this.countRules( 8 ) + this.countRules( 6 ) + this.countRules( this.mobileType ) + this.countRules( 7 ) + this.countRules( this.wifiType ) + this.countRules( this.bluetoothType);
    }
    public int countRules(  int networkType)
    {
        final CopyOnWriteArrayList list = this.getRuleList( networkType );
        if ( list != null )
        {
            return list.size();
        }
        return 0;
    }
    /**
     * Returns the first entry that matches type and id, or null. Entries whose own type differs
     * from the list's type are skipped.
     */
    public FirewallRule findRule( final int networkType, final int ruleId )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType);
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next1 : rules )
                {
                    final FirewallRule next = (FirewallRule)next1;
                    if ( next.type != networkType )
                    {
                        continue;
                    }
                    if ( next.ruleId == ruleId )
                    {
                        return next;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Shows the stored lastUsed through formatBytes. An unknown type or id gives the fixed text 0
     * Bytes instead of null.
     */
    public String getUsageText( final int networkType, final int ruleId )
    {
        
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next1 : rules )
                {
                    final FirewallRule next = (FirewallRule)next1;
                    if ( next.type != networkType )
                    {
                        continue;
                    }
                    if ( next.ruleId == ruleId )
                    {
                    	return networkHelper.formatBytes(next.lastUsed);
                
                    }
                }
            }
        }
        return "0 Bytes";
    }
    /**
     * Returns the live list object, not a copy, so callers that add or remove change the manager's
     * state directly.
     */
    CopyOnWriteArrayList getRuleList( int networkType)
    {
        switch( networkType )
        {
            case 1:
                return this.mobileRules;
            case 2:
                return this.wifiRules;
            case 3:
                return this.bluetoothRules;
            case 4:
                return (this.usbRules);
            case 5:
               
                break;
            case 6:
                return this.timedWifiRules;
            case 7:
                return (this.timedBluetoothRules);
            case 8:
                return (this.timedUsbRules);
        }
        return null;
    }
    /**
     * The first rule in list order with state above 0 and either a download cap or a fallback.
     * Returns 0 when none qualifies.
     */
    public int firstActiveId( final int networkType )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next1 : rules )
                {
                    final FirewallRule next = (FirewallRule)next1;
                    if ( next.state > 0 && ( next.downLimit > 0 || next.fallbackDown > 0 ) )
                    {
                        return next.ruleId;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Checks both timer lists by type and id. No null check is needed, because the constructor
     * always creates both lists.
     */
    public boolean isRunning( final int networkType, final int ruleId )
    {
        if ( this.runningRules.size() > 0 )
        {
            for ( Object next : this.runningRules )
            {
                if ( ((FirewallRule)next).type == networkType )
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        return true;
                    }
                }
            }
        }
        if ( this.urgentRules.size() > 0 )
        {
            for ( Object next : this.urgentRules )
            {
                if ( ((FirewallRule)next).type == networkType  )
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Replaces the field with the list parseRules returns, so any reference to the previous list
     * object no longer tracks this manager. Types without a file return null.
     */
    CopyOnWriteArrayList createList( int networkType)
    {
        switch( networkType )
        {
            case 1:
                this.mobileRules= new CopyOnWriteArrayList<FirewallRule>();
             
                this.mobileRules=this.parseRules(baseDir + "/.mobr.conf");
  
                return (this.mobileRules);
            case 2:
               this.wifiRules= new CopyOnWriteArrayList<FirewallRule>();
               
               this.wifiRules=this.parseRules(baseDir + "/.wifir.conf");
   
                return (this.wifiRules);
            case 3:
                this.bluetoothRules= new CopyOnWriteArrayList<FirewallRule>();
                
                  this.bluetoothRules=this.parseRules(baseDir + "/.bluer.conf");
               
                return (this.bluetoothRules);
            case 4:
                
                this.usbRules= new CopyOnWriteArrayList<FirewallRule>();
                
                this.usbRules=this.parseRules(baseDir + "/.usbr.conf");
                
                return (this.usbRules);
            case 5:
               
                break;
            case 6:
                this.timedWifiRules= new CopyOnWriteArrayList<FirewallRule>();
                
                this.timedWifiRules=this.parseRules(baseDir + "/.twifir.conf");
               
                return (this.timedWifiRules);
            case 7:
                this.timedBluetoothRules= new CopyOnWriteArrayList<FirewallRule>();
                
             
                this.timedBluetoothRules =this.parseRules(baseDir + "/.tbluer.conf");
                return (this.timedBluetoothRules);
            case 8:
                this.timedUsbRules= new CopyOnWriteArrayList<FirewallRule>();
               
                this.timedUsbRules =this.parseRules(baseDir + "/.tusbr.conf");
                return (this.timedUsbRules);
                
        }
        return null;
    }
    
    /**
     * Clears the old list in place before replacing it, so anyone still holding the old reference
     * sees it empty rather than stale.
     */
    CopyOnWriteArrayList reloadList( final int networkType )
    {
        switch( networkType )
        {
            case 1:
                
            	if ( this.mobileRules != null )
            	{
            		this.mobileRules.clear();	
            	}
            	
                return (this.mobileRules=this.parseRules(baseDir + "/.mobr.conf"));
             
            case 2:
              
            	if ( this.wifiRules != null )
            	{
            		this.wifiRules.clear();	
            	}
                
                return (this.wifiRules=this.parseRules(baseDir + "/.wifir.conf"));
               
            case 3:
            	if ( this.bluetoothRules != null )
            	{
            		this.bluetoothRules.clear();	
            	}
                
                return (this.bluetoothRules=this.parseRules(baseDir + "/.bluer.conf"));
              
            case 4:
               
            	if ( this.usbRules != null )
            	{
            		this.usbRules.clear();	
            	}
                
                return (this.usbRules=this.parseRules(baseDir + "/.usbr.conf"));
               
            case 5:
                
                break;
            case 6:
                
            	if ( this.timedWifiRules != null )
            	{
            		this.timedWifiRules.clear();	
            	}
                
                return (this.timedWifiRules=this.parseRules(baseDir + "/.twifir.conf"));
               
            case 7:
             
            	if ( this.timedBluetoothRules != null )
            	{
            		this.timedBluetoothRules.clear();	
            	}
                
                return (this.timedBluetoothRules=this.parseRules(baseDir + "/.tbluer.conf"));
              
            case 8:
                
            	if ( this.timedUsbRules != null )
            	{
            		this.timedUsbRules.clear();	
            	}
                return (this.timedUsbRules=this.parseRules(baseDir + "/.tusbr.conf"));
               
                
        }
        return null;
    }
    /**
     * Same six types as the other bulk methods, here given as literals.
     */
    public void removeAllRules()
    {
        this.removeRulesOfType( 8 );
        this.removeRulesOfType( 6 );
        this.removeRulesOfType( 1 );
        this.removeRulesOfType( 7 );
        this.removeRulesOfType( 2 );
        this.removeRulesOfType( 3 );
    }
    
    /**
     * Removes every entry whose id matches, without checking type. Timer lists and throttles are
     * left as they are, so a running rule keeps its timer entry.
     */
    void removeRuleById( final int networkType, final int ruleId, final boolean save )
    {
        switch( networkType )
        {
            case 1:
                for ( Object next : this.mobileRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.mobileRules.remove(next);
                    }
                }
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 2:
                for ( Object next : this.wifiRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.wifiRules.remove(next);
                    }
                }
                if ( save )
                { 	
                    saveRules( networkType );
                }
                break;
            case 3:
                for ( Object next : this.bluetoothRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.bluetoothRules.remove(next);
                    }
                }
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 4:
                for ( Object next : this.usbRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.usbRules.remove(next);
                    }
                }
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 5:
                break;
            case 6:
            	for ( Object next : this.timedWifiRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.timedWifiRules.remove(next);
                    }
                }
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 7:
            	for ( Object next : this.timedBluetoothRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.timedBluetoothRules.remove(next);
                    }
                }
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
            case 8:
            	for ( Object next : this.timedUsbRules)
                {
                    if ( ((FirewallRule)next).ruleId == ruleId )
                    {
                        this.timedUsbRules.remove(next);
                    }
                }
                if ( save )
                {
                    saveRules( networkType );
                }
                break;
                
        }
    }
    
    /**
     * Each rule removal saves the file again, so n rules give n writes. The last write stores the
     * empty list.
     */
    public void removeRulesOfType( final int networkType )
    {
        final CopyOnWriteArrayList rules = this.getRuleList( networkType );
        if ( rules != null )
        {
            if ( rules.size() > 0 )
            {
                for ( Object next : rules )
                {
                    this.removeRuleById( 
                    		((FirewallRule)next).type,
                    		((FirewallRule)next).ruleId, 
                    		true);
                }
            }
        }
    }

    /**
     * Uses reset false, so every restarted rule gets a freshly sampled baseline instead of 0.
     */
    public void refreshAll()
    {
    	this.refreshRules(8, false);
    	this.refreshRules(6, false);
    	this.refreshRules(1, false);
    	this.refreshRules(7, false);
    	this.refreshRules(2, false);
        this.refreshRules(3, false);
       
    }
    /**
     * Does nothing for a rule already on either timer. For a connected type only state 1 goes
     * further; other positive states return without any change.
     */
    void startRule( final FirewallRule rule )
    {
    	
    	
    	
    	if ( this.isRunning( rule.type, rule.ruleId ) )
        {	
        	
        	return;	
        }
    	
    	if ( rule.type != 7 || rule.type != 8 )
    	{
    		// markChanged runs first so that isConnected reflects the type's current state. A rule
    		// of an unconnected type is neither added nor throttled.
    		this.networkMonitor.markChanged( rule.type );
    		if ( !this.networkMonitor.isConnected( rule.type ) )
    		{
    			
    			return;
    		}		
        }	
    	
    
        if ( rule.state==1 )
        {
        
            
            this.runningRules.add(rule);
            // A positive download cap is applied with mode 2 for both directions before the first
            // tick, and a speed-set broadcast follows.
            if ( rule.downLimit > 0 )
            {
               
            	TrafficThrottle throttle = new TrafficThrottle(baseDir,context);
                throttle.applyThrottle( 2, rule.type, networkMonitor.getInterfaceName(rule.type), rule.downLimit, rule.downLimit );
               this.sendSpeedSet(rule.type);
            }
            // A positive upload limit is handed to setTetherLimit and followed by a WAN restart
            // broadcast.
            if ( rule.upLimit > 0 )
            {
            	networkHelper.setTetherLimit(rule.type, rule.upLimit);
            	sendRestartWan(rule.type);
            }
            // One timer serves all running rules. If it already exists with a live inner timer, it
            // is only rescheduled.
            if ( this.runningTimer == null || this.runningTimer.timer == null )
            {
            	
          
                this.runningTimer = new RepeatingTimer()
                {
                    @Override
                    public void onTick()
                    {
                    
                      if ( runningRules.size() == 0 )
                      {
                    	 this.cancelTimer(); 
                      }
                        if ( debug ){System.out.println("TIMERRRR");}
                        
                        if ( debug ){System.out.println( runningRules.size() );}
                     	   

                        
                     	   TimeHolder usage = new TimeHolder();            
                     	   for ( Object rule2 : runningRules  )
                     	   {
                     		   FirewallRule r = (FirewallRule) rule2;
                     	
                     		   if ( r == null )
                     		   {
                     			   continue;
                     		   }
                     		   
                     		   // Same skips as the urgent tick: no positive quota, or no usable
                     		   // interface name of fewer than 50 characters.
                     		   if ( r.quota <= 0 )
                     		   {
                     			   continue;
                     		   }
                     		   
                     		   if ( networkMonitor.getInterfaceName(r.type) == null )
                     		   {
                     			   continue;
                     		   }
                     		   if ( networkMonitor.getInterfaceName(r.type) == "" )
                     		   {
                     			   continue;
                     		   }
                     		   
                     		   if ( networkMonitor.getInterfaceName(r.type).length() >= 50 )
                     		   {
                     			   continue;
                     		   }
                     		   
                     		   
                           
                     		   
                     		   boolean run_now=false;
                     		   

                        		  // The holder is shared across the tick, so it is seeded with
                        		  // this rule's count since startTime, so an unread counter keeps lastUsed.
                        		  usage.value = r.lastUsed - r.startTime;
                        		   if ( r.type != mobileType && r.type != wifiType && r.type != bluetoothType && r.type != usbType ) 
                        		   {
                        			   
                        			   // A baseline of 0 or -1 gets a fresh sample before the
                        			   // usage check. This is the case after refreshRules with
                        			   // reset, or after updateRunningRule zeroes the counters.
                        			   if ( r.baseline == -1 || r.baseline == 0 )
                        			   {
                        				   r.baseline =  networkHelper.getBytesForType(context,networkMonitor.getInterfaceName(r.type), r.type,true);
                        			   }	
                        			   run_now=networkHelper.updateUsageAlert(context,  networkMonitor.getInterfaceName(r.type), r.type,  r.quota,r.startTime,usage,r.baseline, true);
                        		   // With warnEnabled 1 a notification carrying the rule is sent
                        		   // on every 12000 ms tick, before the quota result is checked.
                        		   if ( r.warnEnabled == 1 )
                        		   {
                        			
           	                       	 networkHelper.sendNotification(context,r,true);
           	                        	
                        		   }	 
                        		   }else
                        		   {
                       			if ( r.baseline == -1 || r.baseline == 0 )
           	                   {
             		 
                       			r.baseline =  networkHelper.getBytesForType(context,networkMonitor.getInterfaceName(r.type), r.type,false);
           	                   }
                        				run_now=networkHelper.updateUsageAlert(context,  networkMonitor.getInterfaceName(r.type),r.type,r.quota,r.startTime,usage,r.baseline, false);
                            	
                           	if ( r.warnEnabled == 1 )
                    		{
     	                      	 networkHelper.sendNotification(context,r,true);
     	                       	
                    		}
                        		   }
                        		  
                               
                        		   if ( run_now )
                        		   {
                               	
                        			 if ( debug )
          		        		{
          		        	
          		        		System.out.println( "started at:");
          		        		}
                               		if (debug){ System.out.println( r.baseline );}
                               	
                               		if ( debug )
              		        		{
              		        	
                               			System.out.println( "run now :");
              		        		}
                               		// Both counters take the reading. The rule is about to stop,
                               		// and a later refreshRules would set startTime from lastUsed
                               		// anyway.
                               		long reading=usage.value;
                              
                                    	r.lastUsed= reading;
                                      	r.startTime= reading;

                                	    if (debug){System.out.println(reading);}
                                	    
                                	    
                                	    
                                	    
        	    	               // The test after else is the complement of the first, so
        	    	               // exactly one throttle call runs. A positive fallback applies
        	    	               // mode 2 at that rate, otherwise mode 0 clears the throttle.
        	    	               if ( r.fallbackDown > 0 )
        	    	               {
        	    	                 
        	    	               	 new TrafficThrottle(baseDir,context).applyThrottle(2,r.type,networkMonitor.getInterfaceName(r.type),r.fallbackDown,r.fallbackDown);
        	    	        
        	    	               }else if ( r.fallbackDown <= 0 )
        	    	               { 
        	    	            	  
        	    	               	 new TrafficThrottle(baseDir,context).applyThrottle(0,r.type,networkMonitor.getInterfaceName(r.type),r.fallbackDown,r.fallbackDown);
        	    	        
        	    	               }
        	    	               
        	    	                if ( r.warnEnabled == 1 )
        		                {
        		              	 networkHelper.sendNotification(context,null,true);
        		         	  
        		                }
        	    	               // notifyType 1 and 3 pass true and 2 passes false. Other values
        	    	               // raise no alert.
        	    	               switch (r.notifyType)
        	    	               {
        	    	               
             	    				case 1:
             	                 
             	                  	 
             	                  	 networkHelper.showAlertNotification(context, "BWR Info", " One of your rules is running out", r.type,r.ruleId,true);
             	                  	 break;
             	                     case 2:
             	                  	   networkHelper.showAlertNotification(context, "BWR Info", " One of your rules is running out", r.type,r.ruleId,false);
             	                  	  break;
             	                     case 3:
             	                  	   	networkHelper.showAlertNotification(context, "BWR Info", " One of your rules is running out", r.type,r.ruleId,true);
             	                  	  break;
             	                  	
        	    	               }
        	    	               
        	    	
             	          	   
        	    	               // State 0 goes into the saved file, so refreshRules will not
        	    	               // restart the rule after a reload.
        	    	               r.state=0;
                              
                          	  saveRules( r.type );
                          	  
                          	runningRules.remove(r);
      	    
                          	 
      	                     sendUpdateView(r.type);

                            	
      	                   if ( runningRules.size() == 0 )
                           {
       	                    	 this.cancelTimer(); 
       	                   }
      	                   // A finished rule skips the urgent check below, so it is never moved to
      	                   // urgentRules.
      	                   continue;
                        	  
                        	    
                               }else
                        	   {
                        		
                        		
                        		
                        		
                        		if ( debug )
                        		{
                        	
                        		System.out.println( "started at:");
                        		}
                        		
                        		if (debug){ System.out.println( r.baseline );}
                        		
                        		if ( debug )
                        		{
                        			
                        			System.out.println( "Run Now:");
                        		}
                        		
                        		
                        		 // Example: startTime 300000 and a holder value of 80000 from
                        		 // updateUsageAlert give lastUsed 380000.
                        		 r.lastUsed = r.startTime + usage.value;
                                   
                  	          if (debug){ System.out.println(  r.lastUsed );}
                  	          
                  	          saveRules( r.type );

                        	}
                        	
                            // close to the quota: hand the rule over to the faster urgent timer
                            if ( ( r.quota - r.lastUsed ) < 500000 )
                            {
                            	if ( debug ){System.out.println("Running urgent:");}
            	    			
                            	// The rule joins urgentRules before leaving runningRules, so
                            	// isRunning stays true the whole time. Example: quota 1000000 and
                            	// lastUsed 600000 leave 400000, which is below 500000, so the rule
                            	// moves over.
                            	scheduleUrgent(r);
            	    			saveRules( r.type );
            	    		
                            	runningRules.remove(r);
         				                           
         				                          if ( runningRules.size() == 0 )
         				                          {
         				                      	 this.cancelTimer();
         				                        }
            	    		
                            }
                    }
        		
                }
                
                	};
                // The first schedule starts at once with a 12000 ms period. Rules added later
                // share it through the reschedule in the else branch.
                this.runningTimer.scheduleTimer( 0, 12000, false );
            
            }else
            {	
            	this.runningTimer.scheduleTimer( 0, 12000, false );
           
            }
        }
    }
}
