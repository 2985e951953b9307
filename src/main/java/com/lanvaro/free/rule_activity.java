/*
 * Edits one firewall rule passed in as a serialized string and hands the edited rule back to the
 * calling activity. onCreate parses the rule through Preferences and calls applyRule in reset mode
 * to fill the form's spinners, fields and checkboxes. It then attaches listeners that show or hide
 * rows as the mode spinners change. On save, applyRule in read mode copies the rule's unedited
 * fields into a new FirewallRule and validates each enabled quota and rate setting. The ranges
 * differ for tethering and non-tethering types, and the first failure is reported through
 * showError; otherwise the rule is serialized into the result intent. The subscription state from
 * LicenseManager, read in onCreate, onStart and each save, gates rate settings behind the unlock
 * dialog.
 */
package com.lanvaro.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.ArrayIds;
import app.core.LicenseManager;
import app.core.ViewIds;

import java.util.Objects;

public class rule_activity extends Activity {
    /**
     * Created in onCreate after the form is filled; the save path of applyRule asks it whether to
     * show the unlock dialog.
     */
    ProUnlockDialog licenseGuard;
    /**
     * Minimum downstream rate in Kbps for non-tethering rules, set in onCreate and compared with
     * the converted rate on save.
     */
    int minDownstreamKbps;
	int minUploadKbps;
	/**
	 * Minimum download rate in Kbps for tethering rules, paired with minTetherDownMessage.
	 */
	int minTetherDownKbps;
    boolean debugLog = false;
	/**
	 * Parses and serializes rules and holds per-type tethering limits; onCreate sets its data
	 * directory before parsing the rule.
	 */
	Preferences ruleStore = new Preferences();
	boolean active = true;
    /**
     * Supplies valid_sources_not_all, the bit mask that splits rule types into non-tethering (bit
     * set) and tethering (bit clear).
     */
    Constants networks = new Constants();
	/**
	 * The rule parsed from the launching intent; the initial fill and every save read from it, and
	 * saves build a new object rather than changing it.
	 */
	FirewallRule currentRule = null;
    LinearLayout headerLayout = null;
    /**
     * Last subscription state read from LicenseManager, sent back as is_premium with a saved rule;
     * notPremium is kept as its negation.
     */
    Boolean isPremium = Boolean.valueOf(false);
    boolean isFreeCountry = false;
    LicenseManager license = null;
    boolean notPremium=false;
    int ruleType = networks.DEFAULT;
    /**
     * Set to this in onCreate and passed as the owner of the error and unlock dialogs.
     */
    Activity hostActivity=null;
    String minDownstreamMessage="";
    String minUploadMessage="";
    String minTetherDownMessage="";
    /**
     * Read from the launching intent and echoed back in both the save and cancel results.
     */
    int requestCode=0;

    /**
     * Converts a quota amount to bytes with decimal factors, matching the unit case-insensitively:
     * 5 with "GB" gives 5,000,000,000 and 20 with "MB" gives 20,000,000. Any other unit returns 0,
     * which the quota range check then rejects. unit must be non-null, since equalsIgnoreCase is
     * called on it.
     */
    public long parseQuotaBytes(long amount , String unit){	    
        long factor=0;
        if(debugLog)
            System.out.println(unit);
        if(debugLog)
            System.out.println(amount);

        if(unit.equalsIgnoreCase("GB")){
            // The factor is computed in int; 1,000,000,000 still fits below 2^31, and the multiply
            // by the long amount is done in long.
            factor=1000*1000*1000;
        }
        else
            if(unit.equalsIgnoreCase("MB")){
                factor=1000*1000;
            }
            else
                if(unit.equalsIgnoreCase("KB")){
                    factor=1000;
                }
                else
                    return 0;
        return amount*factor;
    }

    /**
     * Converts a rate to Kbps: "Mbps" multiplies by 1000, so 2 becomes 2000, and "Kbps" passes the
     * amount through. Any other unit returns 0, which then fails the lower-bound checks in
     * applyRule.
     */
    public int  parseRateKbps(int amount , String unit){	    
        if(unit.equalsIgnoreCase("Mbps")){
            amount=amount*1000;
        }
        else
            if(unit.equalsIgnoreCase("Kbps")){
                amount=amount;
            }
            else
                return 0;
        return amount;
    }

    /**
     * Works in two modes. With reset_form true it loads ret_data into the form (adapters, mode
     * selections, row visibility, prefilled values and checkboxes) and always returns null. With
     * it false it reads the form into a new FirewallRule and returns it if every check passes.
     * Otherwise it returns null after showing one error dialog, so on save null means a rejected
     * form.
     */
    public FirewallRule applyRule(FirewallRule ret_data, boolean reset_form){

        AutoCompleteTextView amount = (AutoCompleteTextView)findViewById(ViewIds.amountInput);
        AutoCompleteTextView rate = (AutoCompleteTextView)findViewById(ViewIds.rateInput);
        Spinner quota_mode = (Spinner)findViewById(ViewIds.quotaMode);
        LinearLayout quotaRow = (LinearLayout)findViewById(ViewIds.quotaRow);
        Spinner rate_mode = (Spinner)findViewById(ViewIds.rateMode);
        LinearLayout rateRow = (LinearLayout)findViewById(ViewIds.rateRow);
        Spinner runout_mode = (Spinner)findViewById(ViewIds.runOutMode);
        LinearLayout runOutRow = (LinearLayout)findViewById(ViewIds.runOutRow);
        AutoCompleteTextView run_out_rate = (AutoCompleteTextView)findViewById(ViewIds.runOutRateInput);
        LinearLayout rateDiv = (LinearLayout)findViewById(ViewIds.rateDiv);
        CheckBox rule_repeat = (CheckBox)findViewById(ViewIds.ruleRepeat);
        CheckBox daily_checked = (CheckBox)findViewById(ViewIds.dailyCheck);
        CheckBox hourly_checked = (CheckBox)findViewById(ViewIds.hourlyCheck);
        Spinner rate_unit = (Spinner)findViewById(ViewIds.rateUnit);
        Spinner upload_unit = (Spinner)findViewById(ViewIds.uploadUnit);
        LinearLayout daily = (LinearLayout)findViewById(ViewIds.dailyRow);
        Spinner units = (Spinner)findViewById(ViewIds.quotaUnit);
        Spinner runout_units = (Spinner)findViewById(ViewIds.runOutUnit);
        RelativeLayout quotaSection = (RelativeLayout)findViewById(ViewIds.quotaSection);
        RelativeLayout runOutSection = (RelativeLayout)findViewById(ViewIds.runOutSection);
        AutoCompleteTextView upload = (AutoCompleteTextView)findViewById(ViewIds.uploadInput);

        if(reset_form){
            // The adapters are rebuilt on each reset. speed_units_adapter is shared by the rate,
            // run-out and upload unit spinners, and rate_modes_adapter by the rate and run-out
            // mode spinners, so their positions line up.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,ArrayIds.quotaUnits, LayoutIds.spinnerItem);
            ArrayAdapter<CharSequence> modes_adapter = ArrayAdapter.createFromResource(this,ArrayIds.modes, LayoutIds.spinnerItem);
            ArrayAdapter<CharSequence> speed_units_adapter = ArrayAdapter.createFromResource(this,ArrayIds.speedUnits, LayoutIds.spinnerItem);
            ArrayAdapter<CharSequence> rate_modes_adapter = ArrayAdapter.createFromResource(this,ArrayIds.rateModes, LayoutIds.spinnerItem);
            ArrayAdapter<CharSequence> runout_modes_adapter = ArrayAdapter.createFromResource(this,ArrayIds.modes, LayoutIds.spinnerItem);
            units.setAdapter(adapter);
            rate_unit.setAdapter(speed_units_adapter);
            runout_units.setAdapter(speed_units_adapter);
            quota_mode.setAdapter(modes_adapter);
            upload_unit.setAdapter(speed_units_adapter);
            rate_mode.setAdapter(rate_modes_adapter);
            runout_mode.setAdapter(rate_modes_adapter);


            // The quota, rate and run-out unit spinners are set to fixed positions and marked not
            // clickable. The upload unit spinner is not pinned.
            rate_unit.setSelection(0);
            rate_unit.setClickable(false);
            units.setSelection(1);
            units.setClickable(false);		
            runout_units.setSelection(0);
            runout_units.setClickable(false);

	        // Stored encodings: quota 0 means no quota. For downLimit and fallbackDown, -1 means the
	        // mode is off, 0 means the mode is on with its row hidden, and positive values are
	        // prefilled in Kbps.
	        if(ret_data.quota==0){					    
                // A quota of 0 turns the quota and run-out modes off together and hides their
                // sections, matching what the quota listener does for position 0.
                quota_mode.setSelection(0);
                quotaRow.setVisibility(View.GONE);
                runout_mode.setSelection(0);
                runOutRow.setVisibility(View.GONE);
                runOutSection.setVisibility(View.GONE);
                quotaSection.setVisibility(View.GONE);
                runout_mode.setClickable(false);
            }
            else
	        	if(ret_data.quota>0){
                    quota_mode.setSelection(1);
                    quotaRow.setVisibility(View.VISIBLE);

                    // append adds the stored value after any text already in the field, and the
                    // cursor is then placed at its end; the adapter supplies suggestion values.
                    amount.append(String.valueOf(ret_data.quota));
                	amount.setSelection(String.valueOf(ret_data.quota).length());
                    String amountData[] = new String[]{"100","1000","200","2000","300","3000","500","5000"};
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(this,LayoutIds.spinnerItem,amountData);
                    amount.setAdapter(adp);
                }
	        
	        if(ret_data.downLimit==-1){
                rateRow.setVisibility(View.GONE);
                daily.setVisibility(View.GONE);
                rate_mode.setSelection(0);
            }
            else{
            	if(ret_data.downLimit==0){
                    rateRow.setVisibility(View.GONE);
                    daily.setVisibility(View.GONE);
                    rate_mode.setSelection(1);
                }
                else
                    if(ret_data.downLimit>0){
                    	rateRow.setVisibility(View.VISIBLE);
                    	rate_mode.setSelection(1);
                    	rate.append(String.valueOf(ret_data.downLimit));
                        rate.setSelection(String.valueOf(ret_data.downLimit).length());
                        String amountData[] = new String[]{"50","100","200","300","400","500"};
                        ArrayAdapter<String> adp = new ArrayAdapter<String>(this,LayoutIds.spinnerItem,amountData);
                        rate.setAdapter(adp);
                    }
            }
	        
	        if(ret_data.fallbackDown==-1){					    
                runout_mode.setSelection(0);
                runOutRow.setVisibility(View.GONE);
            }	        
	        if(ret_data.fallbackDown==0){					    
                runout_mode.setSelection(1);
                runOutRow.setVisibility(View.GONE);
            }
            else
	        	if(ret_data.fallbackDown>0){
                    runOutRow.setVisibility(View.VISIBLE);
                    runout_mode.setSelection(1);

                    run_out_rate.append(String.valueOf(ret_data.fallbackDown));
                    run_out_rate.setSelection(String.valueOf(ret_data.fallbackDown).length());
                    String amountData[] = new String[]{"50","100","200","300","400","500"};
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(this,LayoutIds.spinnerItem,amountData);
                    run_out_rate.setAdapter(adp);
                }

	        // notifyType is a two-bit set: 1 is daily, 2 is hourly, 3 is both. Any other value leaves
	        // the boxes as they are.
	        if(ret_data.notifyType==0){
                hourly_checked.setChecked(false);
                daily_checked.setChecked(false);
            }
            else
            	if(ret_data.notifyType==1){
            		daily_checked.setChecked(true);
                    hourly_checked.setChecked(false);
                }
            	else
                    if(ret_data.notifyType==2){
            			daily_checked.setChecked(false);
                        hourly_checked.setChecked(true);
                    }
                    else
                        if(ret_data.notifyType==3){
                    		daily_checked.setChecked(true);
                            hourly_checked.setChecked(true);
                        }
            
            // Any nonzero repeat value checks the box; on save it is written back as exactly 1 or
            // 0.
            if(ret_data.repeat == 0){				
                rule_repeat.setChecked(false);
            }
            else{				
                rule_repeat.setChecked(true);
            }			
            // The reset path ends here, and onCreate ignores this return value.
            return null;
        }
        
	    // Save path: start from a new rule and copy only the fields the form does not edit, so the
	    // rule passed in stays unchanged. Quota, downLimit, fallbackDown, repeat and notifyType
	    // come from the form below, and upLimit may be replaced.
	    FirewallRule src = ret_data;
	    ret_data = new FirewallRule();
        ret_data.type = src.type;
        ret_data.ruleId = src.ruleId;
	    ret_data.lastUsed=src.lastUsed;
	    ret_data.state=src.state;
	    ret_data.baseline=src.baseline;
	    ret_data.startTime=src.startTime;
	    ret_data.upLimit=src.upLimit;
	    ret_data.warnEnabled=src.warnEnabled;
	    // Formatting with "%s" yields a new string, and a null name becomes the text "null".
	    ret_data.ruleName= new String(String.format("%s",src.ruleName));
	    
	    // Position 0 of the quota mode spinner means no quota.
	    int quota_sel = quota_mode.getSelectedItemPosition();

        if (quota_sel==0){
        	ret_data.quota=0;
        }
        else{    
        	// The unit is the text of the spinner's displayed item, which parseQuotaBytes matches.
        	String unit=((TextView) units.getSelectedView()).getText().toString();
        	
        	 // More than 9 digits is past every range here, and could overflow an int or the
        	 // byte count.
        	 if(amount.getText().length()==0 || amount.getText().length()>9){
        		
        		showError("Wrong Quota Value");
        		return null;
        	}
        	else{
        		// Parse, then convert: 250 in "MB" becomes 250,000,000 bytes.
        		ret_data.quota=Long.valueOf(amount.getText().toString());	
        		ret_data.quota = this.parseQuotaBytes(ret_data.quota,unit);
        		
        		if(debugLog)
            		System.out.println("ret_data.amount");
            	if(debugLog)
            		System.out.println(ret_data.quota);
        		
        		// For a rule with state 1, a quota below the bytes already used is rejected.
        		if(ret_data.state == 1 && ret_data.quota<ret_data.lastUsed){
            		showError("Quota already run out");
        			return null;
        		}

        		// The rule type selects one bit. A set bit in valid_sources_not_all gets the
        		// non-tethering limits, a clear bit gets the tethering ones. Java uses only the
        		// low five bits of an int shift count, so type must stay in 0..31 for this to test
        		// that rule's own bit.
        		if(((1<<ret_data.type)& networks.valid_sources_not_all) != 0){
        			// Bounds are in bytes. Non-tethering types accept 3,000,000 to 50,000,000,000,
        			// so 2 MB (2,000,000) is rejected. 50*1000*1000 is still an int until the
        			// final multiply by 1000L makes the upper bound a long.
        			if(ret_data.quota==0 || ret_data.quota< 3*1000*1000 || ret_data.quota > 50*1000*1000*1000L){
        				showError("Quota is out of range [3MB-50GB]");
        				return null;
        			}	        		
        		}
        		else{
	        		// Tethering types need at least 20,000,000 bytes, so 10 MB fails here even
	        		// though it would pass the non-tethering check.
	        		if(ret_data.quota==0 || ret_data.quota< 20*1000*1000 || ret_data.quota > 50*1000*1000*1000L){
	        			showError("Quota is out of range [20MB-50GB]");
	        			return null;
	        		}
        		}
        	}
        }
	    
	    int rateMode = rate_mode.getSelectedItemPosition();
	    
	    // Rate off stores downLimit -1 and upLimit 0. The stored tethering limit for this type is
	    // set to 0 right away, so that write stays even if a later check rejects the form.
	    if (rateMode==0 ){
        	ret_data.downLimit=-1;
        	ruleStore.setTetherLimit(ret_data.type,0);
        	ret_data.upLimit=0;
        }
	    else
	    	if(rateMode==1){
	    		
		        // The downstream unit comes from the rate unit spinner, which the reset path sets
		        // to a fixed position.
		        String unit=((TextView) rate_unit.getSelectedView()).getText().toString();
		        
		         if(rate.getText().length()==0 || rate.getText().length()>9){
		        	
		        	showError("Wrong Rate Value ");
		    		return null;
		        }
		        else{
		        	ret_data.downLimit=Integer.valueOf(rate.getText().toString());	
		        	ret_data.downLimit = this.parseRateKbps(ret_data.downLimit,unit);
		        	
	        		// Non-tethering rates must lie in [minDownstreamKbps, 10000] Kbps. With the
	        		// values set in onCreate, 1 Mbps (1000) passes and 300 Kbps fails with
	        		// minDownstreamMessage.
	        		if(((1<<ret_data.type)& networks.valid_sources_not_all) != 0){
	        			if(ret_data.downLimit < minDownstreamKbps){
	        				showError(minDownstreamMessage);
	        				return null;
	        			}
	        			if(ret_data.downLimit > 10*1000){
	        				showError("Unsupported downstream rate value, try using the full speed option");
	        				return null;	        				
	        			}
	        		}
	        		else{
	        			// Tethering download rates share the 10000 Kbps cap but use
	        			// minTetherDownKbps, and only tethering rules go on to read and check an
	        			// upload rate.
	        			if(ret_data.downLimit < minTetherDownKbps){
	        				showError(minTetherDownMessage);
	        				return null;
	        			}	        				
	        			if( ret_data.downLimit > 10*1000){
	        				showError("BW ruler cannot manage the configured Tethering download speed ");	    
	        				return null;
	        			}	        				
	        				
			            String uploadUnit=((TextView) upload_unit.getSelectedView()).getText().toString();
				        
				        if(upload.getText().length()==0 || upload.getText().length()>9){
				        	
				        	showError("Wrong upload speed Value ");
				    		return null;
				        }
				        else{ 
				        	ret_data.upLimit=Integer.valueOf(upload.getText().toString());
				        	ret_data.upLimit = this.parseRateKbps(ret_data.upLimit,uploadUnit);
		        				        
		        			// allowed upload band, derived from the configured download rate
		        			int max_limit = Math.round(ret_data.downLimit/4/8 + 8) * 8;
		        			
		        			int max_up_limit = Math.round(max_limit/8);
		        			
		        			int min_limit = Math.round(((ret_data.downLimit/8 - 8 )/8) + 8) * 8;
		        			
		        			int min_up_limit = Math.round(min_limit/8);
		        			
		        			// Integer division truncates at each step, and both bounds come out as
		        			// multiples of 8. For downLimit 1000, max is (1000/4/8 + 8)*8 =
		        			// (31+8)*8 = 312 and min is ((125 - 8)/8 + 8)*8 = (14+8)*8 = 176. So
		        			// uploads from 176 to 312 Kbps pass, and Math.round on these int
		        			// values changes nothing.
		        			if(ret_data.upLimit  < min_limit || ret_data.upLimit > max_limit){
		        				showError("UPLOAD SPEED : Considering your configured download speed and for a stable connection your tethering upload speed must be in [" + min_limit + "Kbps - " + max_limit + "Kbps]" );
		        				return null;
		        			}
				       }
		        	}	        
	        	}
	        }
	    
	    // With the quota off (0) and the rate off (-1), neither limit is set, so the rule is
	    // refused.
	    if(ret_data.downLimit<0 && ret_data.quota ==0){
	    	showError("Invalid rule Settings");
			return null;
	    }
	    
	    if(rule_repeat.isChecked()) {
		    ret_data.repeat=1;
	    }
	    else{			
		   	ret_data.repeat=0;
	    }			
				    
	    // Run-out is read even when the quota is off; in that case the quota listener has forced
	    // this spinner to position 0, which stores -1.
	    int runOut_sel = runout_mode.getSelectedItemPosition();
	    if (runOut_sel==0){
            ret_data.fallbackDown=-1;
        }
	    else
	    	if(runOut_sel==1){
	    		String unit = ((TextView) runout_units.getSelectedView()).getText().toString();
	    		if(run_out_rate.getText().length()==0 || run_out_rate.getText().length()>9){

	    			showError("Wrong run-out rate value");
	    			return null;
	    		}
	    		else{
	    			// Parsed, then converted like the other rates: 2 in "Mbps" becomes 2000 Kbps.
	    			ret_data.fallbackDown = new Integer(run_out_rate.getText().toString()).intValue();

			        ret_data.fallbackDown = this.parseRateKbps(ret_data.fallbackDown,unit);
			        
		        	// Run-out bounds are [50, 5600] Kbps for non-tethering types and [256, 10000]
		        	// Kbps for tethering types.
		        	if(((1<<ret_data.type)& networks.valid_sources_not_all) != 0){
		        		if(ret_data.fallbackDown < 50){
		    				showError("Run-out Rate must be at least 50kbps");
		    				return null;
		    			}	        		
		        		if( ret_data.fallbackDown  > 5600){
		    				showError("Wrong runt-out rate value");
		    				return null;
		    			}	        		
		        	}
		        	else{	
		        		if(ret_data.fallbackDown  < 256 ){
			    			showError("Run-out Tethering download speed seems to be low , try to configure a value of 256Kbps");	        				
			    			return null;	        		
			    		}
		        		if( ret_data.fallbackDown  > 10*1000){
			    			showError("BW ruler cannot manage the configured run-out Tethering download speed ");
			    			return null;
			    		}	        			        		
		        	}
		    	}
	        }

        // The subscription state is read again on each save, before the gate below.
        this.isPremium = license.isUserSubscribed();
        if (isPremium==false)
            notPremium=true;
        else
            notPremium=false;

        // These hold the positions of the rate mode and run-out mode spinners, not the
        // notification checkboxes; the gate below fires when either is not 0.
        int dailyChecked = rate_mode.getSelectedItemPosition();
        ruleStore.isRooted();
        int hourlyChecked = runout_mode.getSelectedItemPosition();
        // Rate settings on a rule whose state is not 0 need a subscription or an unlocked guard.
        // Otherwise the unlock dialog opens and save returns null, so the activity stays open.
        // Quota-only rules pass this gate.
        if(!(dailyChecked==0  && hourlyChecked==0) && notPremium == true && licenseGuard.isUnlocked()==false && ret_data.state != 0 ){
            licenseGuard.showUnlockDialog();
            ret_data.downLimit=-1;
            ret_data.fallbackDown=-1;
            ret_data.upLimit=-1;
            return null;
        }

	    // Inverse of the reset mapping: daily adds 1 and hourly adds 2, so both checked give 3.
	    if (daily_checked.isChecked() && hourly_checked.isChecked()){		    
	        ret_data.notifyType=3;
	    }
	    else
	    	if (daily_checked.isChecked()){		    
	    		ret_data.notifyType=1;
	    	}
	    	else
		    	if (hourly_checked.isChecked()){		    
		    		ret_data.notifyType=2;
		    	}
		    	else
			    	ret_data.notifyType=0;
				    
        return ret_data;
    }

    /**
     * Shows message in a one-button dialog built by DialogFactory, which fills state.root with the
     * dialog's view. The no button is hidden, and the yes button, relabelled OK, only dismisses.
     * Callers return null right after, so the form stays as the user left it.
     */
    public void showError(String message) {
        final DialogHolder state = new DialogHolder();
        final AlertDialog dialog = DialogFactory.create(hostActivity, getLayoutInflater() , state  ,  "BWR Invalid Value", message,  null);
        Button nobtn = (Button) state.root.findViewById(ViewIds.noButton);
        nobtn.setVisibility(View.GONE);
        Button yesbtn = (Button) state.root.findViewById(ViewIds.yesButton);
        yesbtn.setText("OK");
        yesbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Window.setLayout takes pixels, so the dialog gets a fixed 400 by 500 size when the
        // header view exists.
        if(headerLayout !=null)
        {dialog.getWindow().setLayout(400, 500);}
        dialog.show();
        // Transparent, so the window behind the dialog's own layout shows nothing.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(LayoutIds.ruleActivity); 
	    super.onCreate(savedInstanceState);
        headerLayout = (LinearLayout)findViewById(ViewIds.header);
        // Resolves to the app's files directory with a trailing slash; Preferences and
        // LicenseManager both get this path.
        String dataDir = getApplicationContext().getFilesDir().getParent().concat("/files/");
        ruleStore.setDataDir(dataDir);  
        hostActivity = this;
        // A large progress bar is centered in the loading layout and stays visible until the
        // listeners are attached at the end of this method.
        ProgressBar spinner = new android.widget.ProgressBar(
                this,
                null,
                android.R.attr.progressBarStyleLarge);
        RelativeLayout loadingLayout =((RelativeLayout)findViewById( ViewIds.loadingLayout)); 
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(100,100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);        
        spinner.setVisibility(View.VISIBLE);
        loadingLayout.addView(spinner,params);
        setContentView(loadingLayout);

        Bundle extras = getIntent().getExtras();
	    
	    // The launching intent must carry extras. requestCode, is_free_country and data_str are
	    // read from them, and data_str holds the serialized rule.
	    requestCode = extras.getInt("requestCode");
        isFreeCountry = extras.getBoolean("is_free_country");
        license = new LicenseManager(dataDir,this.getApplicationContext());
        license.startConnection(this.getApplicationContext());
	    String data_str = extras.getString("data_str");
        if(debugLog)
	    System.out.println(data_str);
	    // The parsed rule fixes the form's initial state and the type whose bit decides between
	    // tethering and non-tethering checks.
	    currentRule = ruleStore.parseRuleStats(data_str);
        
        ruleType = currentRule.type;
	    
	    // The form is filled before any spinner listener is attached below. The reset path reads
	    // none of the thresholds or licenseGuard that are set later in this method.
	    applyRule(currentRule,true);

        //billing data ready ?
        this.isPremium = license.isUserSubscribed();
        if (isPremium==false)
            notPremium=true;
        else
            notPremium=false;

        // Messages and thresholds are read only on save, so setting them after the initial fill is
        // enough.
        minDownstreamMessage = "Supported Minimum downstream speed is 500Kbps " ;
        minTetherDownMessage = "Supported Minimum -download- speed for tethering is 500Kbps " ;
        minUploadMessage = "Supported Minimum -upload- speed for tethering is 100Kbps " ;

       
		minDownstreamKbps = 500;
		minUploadKbps = 100;
		minTetherDownKbps = 500;


        licenseGuard= new ProUnlockDialog(hostActivity,license);

		Button saveButton =(Button)findViewById(ViewIds.saveButton);
	    saveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    
		    	// Each save validates against the originally parsed rule. On null an error or
		    	// unlock dialog is already showing, so the activity stays open.
		    	FirewallRule result = applyRule(currentRule,false);
			    if(result==null)
			    	return;
			    if(debugLog)
                    System.out.println("HELLOOOOO:");
                if(debugLog)
			    	System.out.println(result.ruleName);
            	Intent intent = new Intent();
                 
                // The caller receives the serialized rule, the subscription state and its own
                // requestCode.
                intent.putExtra("result",ruleStore.serializeRule(result));
                intent.putExtra("is_premium",isPremium);
                intent.putExtra("requestCode", requestCode);
                setResult(RESULT_OK,intent); 
                finish();
            }
        });
	    
	    Button cancelButton =(Button)findViewById(ViewIds.cancelButton);
	    cancelButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// Cancel returns only requestCode, so the caller can match the result.
				Intent intent = new Intent();
                intent.putExtra("requestCode", requestCode);
		     	setResult(RESULT_CANCELED,intent); 
                finish();
            }
        });

        TextView dailyTxt=(TextView)findViewById(ViewIds.dailyLabel);
        TextView rateTxt=(TextView)findViewById(ViewIds.rateLabel);
        final LinearLayout daily = (LinearLayout)findViewById(ViewIds.dailyRow);
        AutoCompleteTextView upload = (AutoCompleteTextView)findViewById(ViewIds.uploadInput);

        // Non-tethering types hide the daily row. Tethering types show it and prefill the upload
        // field from upLimit when it is positive, else leave the field empty.
        if( ((1<<currentRule.type)& networks.valid_sources_not_all) != 0){
            dailyTxt.setText("Down.Rate ");
            rateTxt.setText("Down.Rate ");
            daily.setVisibility(View.GONE);		        		
        }
        else{        	
            dailyTxt.setText("Down.Rate");
            rateTxt.setText("Down.Rate");
            daily.setVisibility(View.VISIBLE);
	        String display_limit="";	     
	        if(ruleStore.getTetherLimit(currentRule.type) > 0){
	        	display_limit=Integer.toString(ruleStore.getTetherLimit(currentRule.type));
	        }
	        
	        if(currentRule.upLimit >0){
	        	upload.setText(String.valueOf(currentRule.upLimit));		        		
	        }
	        else{
	        	upload.setText("");		        		
	        }
        }
	    Spinner quota_mode = (Spinner)findViewById(ViewIds.quotaMode);
	    Spinner rate_mode = (Spinner)findViewById(ViewIds.rateMode);
	    final Spinner runOutModes = (Spinner) findViewById(ViewIds.runOutMode);
	    final LinearLayout quotaRow = (LinearLayout)findViewById(ViewIds.quotaRow);
	    final LinearLayout rateRow = (LinearLayout)findViewById(ViewIds.rateRow);
        LinearLayout runOutRow = (LinearLayout)findViewById(ViewIds.runOutRow);
        final LinearLayout rateDiv = (LinearLayout)findViewById(ViewIds.rateDiv);
        final LinearLayout runoutdiv = (LinearLayout)findViewById(ViewIds.runOutRow);
        LinearLayout hourlyDiv = (LinearLayout)findViewById(ViewIds.hourlyDiv);
        final RelativeLayout quotaSection = (RelativeLayout)findViewById(ViewIds.quotaSection);
        final RelativeLayout runOutSection = (RelativeLayout)findViewById(ViewIds.runOutSection);
        final CheckBox daily_checked = (CheckBox)findViewById(ViewIds.dailyCheck);
        final CheckBox hourly_checked = (CheckBox)findViewById(ViewIds.hourlyCheck);
        final AutoCompleteTextView run_out_rate = (AutoCompleteTextView)findViewById(ViewIds.runOutRateInput);
        
        // The hourly row is hidden here; the hourly checkbox is still read on save and can be
        // checked by the quota listener.
        hourlyDiv.setVisibility(View.GONE);
	    // Turning the quota off also forces run-out off and locks its spinner, which is why
	    // applyRule stores fallbackDown -1 for rules without a quota. Turning it on restores
	    // run-out mode 1 if the run-out field still holds a value.
	    quota_mode.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
		    // The position shown so far. The first call, on layout, repeats the one loaded from
		    // the rule.
		    int shownPosition = quota_mode.getSelectedItemPosition();

		    @Override
		    public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View v, int position, long id) {
		    	if(position==0){
	        		quotaRow.setVisibility(View.GONE);
                    runOutModes.setSelection(0);
                    runoutdiv.setVisibility(View.GONE);
		    		runOutSection.setVisibility(View.GONE);
		    		quotaSection.setVisibility(View.GONE);
		    		daily.setVisibility(View.GONE);
                    runOutModes.setClickable(false);
		    	}
		    	else{
                    quotaRow.setVisibility(View.VISIBLE);
                    runOutModes.setClickable(true);
                    // A length over 9 counts as a value without parsing, since || short-circuits
                    // before Integer.valueOf; "128" reselects run-out and "0" does not.
                    if(run_out_rate.getText().length()!=0 && (run_out_rate.getText().length()>9 || Integer.valueOf(run_out_rate.getText().toString())>0)){
                        runOutModes.setSelection(1);
                        runoutdiv.setVisibility(View.VISIBLE);
                    }
		    		runOutSection.setVisibility(View.VISIBLE);
		    		quotaSection.setVisibility(View.VISIBLE);

		    		// Switching the quota on checks both daily and hourly boxes, replacing the
		    		// options loaded from the rule.
		    		if(shownPosition==0){
		    			daily_checked.setChecked(true);
	        			hourly_checked.setChecked(true);
		    		}
		    	}
		    	shownPosition=position;
		    }	    	  
		            
		    @Override
		    public void onNothingSelected(android.widget.AdapterView<?> parent) {
		    }
        });
        
	    // Position 1 shows the rate rows, and the daily row only for tethering types; any other
	    // position hides all three.
	    rate_mode.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View v, int position, long id) {
		    	if(position==1){        			
		    		rateRow.setVisibility(View.VISIBLE);
		    		rateDiv.setVisibility(View.VISIBLE);

                    if(((1<<currentRule.type)& networks.valid_sources_not_all) == 0){
	        			daily.setVisibility(View.VISIBLE);
	        		}
		    	}
		    	else{
		    		rateRow.setVisibility(View.GONE);
					daily.setVisibility(View.GONE);
		    		rateDiv.setVisibility(View.GONE);
		    	}
		    }
		            
		    @Override
		    public void onNothingSelected(android.widget.AdapterView<?> parent) {
		    }
        });

        // Shows the run-out row only for position 1; applyRule reads this spinner's position on
        // save.
        runOutModes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==1){
                    runoutdiv.setVisibility(View.VISIBLE);
                }
                else
                {
                    runoutdiv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        
        // Hides the progress bar once the form and listeners are set up.
        spinner.setVisibility(View.GONE);
    }

	@Override
    protected void  onDestroy(){	   
		if(debugLog)
	    	System.out.println(">>>>>>>>>>>>>onDestroy APP<<<<<<<<<<<<<");
	    super.onDestroy();
    }

	@Override
	protected void onStart(){
        if(debugLog)
            System.out.println(">>>>>>>>>>>>> onStart APP <<<<<<<<<<<<<");
        if(license==null)
            System.out.println(">>>>>>>>>>>>> license null <<<<<<<<<<<<<");

        if(license.getBillingReady() == false && license.isConnecting()==false){
            license.startConnection(this.getApplicationContext());
        }

        if(license.getBillingReady()!=false){
            //billing data ready ?
            this.isPremium = license.isUserSubscribed();
            if (isPremium==false){
                notPremium=true;
            }
            else{
                notPremium=false;
            }

        }
        else
            System.out.println("Problem setting APP billing:");

	    super.onStart();
    }
}
