/*
 * Shapes traffic on a network interface by writing tc commands into a shell script and running it,
 * but only on devices the preferences report as rooted. applyThrottle drives the flow:
 * buildCommands fills setupCommands and classCommands for the requested mode, joins them into
 * script and writes dataDir/bwfile, then runScript runs either lastfile or bwfile, and both files
 * are deleted afterwards. The root and kernel-support flags that gate applyThrottle are read once
 * in the constructor. new_mode values 6, 7 and 8 are advanced modes with their own qdisc handle
 * and a higher root rate.
 */
package com.lanvaro.free;

import android.content.Context;

import app.core.ShellCommand;

import java.io.File;
import java.io.IOException;

public class TrafficThrottle {
    public String[] setupCommands;
	public String[] classCommands;
	Context context;
	boolean verbose = false;
	Preferences settings = null;
    /**
     * isAdvancedMode tests new_mode against these three values.
     */
    public final int modeSix = 6;
    public final int modeEight = 8;
    public  final int modeSeven = 7;
    boolean kernelSupported = false;
    boolean rooted = false;
    /**
     * Holds the most recently generated script text, rebuilt on each buildCommands call.
     */
    public String script ="";
    public String dataDir;
    /**
     * Public constructor
     */
    public TrafficThrottle( String dataDir,Context context) {
        this.dataDir = dataDir;
        settings = new Preferences();
        settings.setDataDir(dataDir);
        this.context = context;
        // kernelSupported gates building and running the script, while rooted gates the whole of
        // applyThrottle.
        kernelSupported = settings.isSupported();
        rooted = settings.isRooted();
    }
    /**
     * Always returns 0; problems surface only as the declared exceptions. When
     * settings.isSupported() holds, settings.writeScriptFile gets the bwfile and lastfile paths
     * and lastfile is run. Otherwise bwfile is run directly, so buildCommands must have written it
     * first.
     */
    public int runScript() throws IOException, InterruptedException {
        ShellCommand shell = new ShellCommand();
        if(settings.isSupported()){
           settings.writeScriptFile(dataDir + "/bwfile", dataDir + "/lastfile");
            String append = "sh " + dataDir + "/lastfile 2 >/dev/null";
            shell.execute(append);
        }
        else {
            shell.execute("sh " + dataDir + "/bwfile 2 >/dev/null");
        }
        if (this.verbose) {
            System.out.println("run apply");
        }



        return 0;
    }

    /**
     * True only for 6, 7 or 8.
     */
    public boolean isAdvancedMode(int mode){
        if(mode == modeSix || mode == modeSeven || mode == modeEight){
            return true;
        }else {
            return false;
        }
    }
    /**
     * mode picks the class layout: 0 removes the root qdisc, 1 makes a single capped class, 2
     * makes per-link classes and 3 makes port-based classes. new_mode only picks the handle and
     * root rate. Any other mode leaves classCommands as the previous call set it.
     */
    public int buildCommands(int mode, int new_mode, String interface_name, long real_speed,long full_speed)
	{
		int i;
        final double max_speed;
        int id;
        // Non-advanced modes share handle 1 and a 5600 kbit parent class. Advanced modes use their
        // own number, so new_mode 7 gives "handle 7:" and a 10000 kbit parent.
        if(!isAdvancedMode(new_mode)) {
            max_speed = 5600;
            id = 1;
        }else {
            max_speed = 10000;
            id = new_mode;
        }
		// A zero real_speed becomes 70% of full_speed, so 10000 gives 7000. Otherwise, in
		// non-advanced modes both speeds are divided by ten unless real_speed is exactly 5608. For
		// example, 8000 and 20000 become 800 and 2000.
		if (real_speed == 0)
        {
            real_speed = (int)(full_speed*0.7);
        }
        else if(!isAdvancedMode(new_mode) && real_speed!=5608)
        {
            real_speed = Math.round((real_speed/10));
            full_speed = Math.round((full_speed/10));
            System.out.println("real speed is " +real_speed+ " full_speed is "+full_speed);
        }
		setupCommands = new String[3];
		if(this.verbose)System.out.println("YESSS444");
        for (i = 0; i < 3; i++)
        {
            setupCommands[i] = new String();
            if(this.verbose)System.out.println("YESSSS55555");
        }
  
        // Setup removes any existing root qdisc (|| true ignores the failure when none exists),
        // adds an HTB root whose default class is 14, and adds parent class id:1 at max_speed.
        // Every class below hangs from id:1.
        setupCommands[0] = String.format("tc q del dev %s root || true", interface_name);
        setupCommands[1] = String.format("tc q add dev %s root handle %d: htb  default 14  r2q 10",interface_name, id);
        setupCommands[2] = String.format("tc c add dev %s parent %d: classid %d:1 htb rate %dkbit overhead 32", interface_name,id, id, (int)max_speed);
        
		switch (mode) {
			// Runs after the setup lines, so the root just added is deleted again and the
			// interface is left unshaped.
			case 0:
                classCommands = new String[1];
                classCommands[0] = new String();
                classCommands[0] = String.format("tc q del dev %s root || true", interface_name);
				break;
			// Default class 14 gets real_speed as both rate and ceil, so all traffic is capped
			// there.
			case 1:
                classCommands = new String[2];
                for (i = 0; i < 2; i++)
                {
                    classCommands[i] = new String();
                }

                classCommands[0] = String.format("tc c add dev %s parent %d:1 classid %d:14 htb prio 1 rate %dkbit ceil %dkbit overhead 32", interface_name, id,id,real_speed,real_speed);
                classCommands[1] = String.format("tc q add dev %s parent %d:14 handle 14:  htb", interface_name, id);
				break;

            case 2:
                classCommands = new String[17];
                // Class 14, the default, guarantees 85% of full_speed and may borrow up to
                // full_speed: 2000 gives 1700 guaranteed. A stored per-link limit replaces
                // full_speed only when it is positive.
                double dev_speed = full_speed*0.85;
                double wifi_speed = full_speed;
                double tethering_speed = full_speed;
                double usb_speed = full_speed;
                if(settings.readWifiLimit()>0){
                    wifi_speed = settings.readWifiLimit();
                }
                if(settings.readBluetoothLimit()>0) {
                    tethering_speed = settings.readBluetoothLimit();
                }
                if(settings.readUsbLimit()>0) {
                    usb_speed = settings.readUsbLimit();
                }

                for (i = 0; i < 17; i++)
                {
                    classCommands[i] = new String();
                }

                classCommands[0] = String.format("tc c add dev %s parent %d:1 classid %d:14 htb prio 0 rate %dkbit ceil %dkbit overhead 32", interface_name, id, id, (int)dev_speed,full_speed);
                classCommands[1] = String.format("tc q add dev %s parent %d:14 handle 14:  htb", interface_name, id);
                // Classes 13 and 12 get 97% of max_speed with max_speed as ceil: 5600 gives 5432.
                // DNS traffic (port 53) is filtered to class 12.
                classCommands[2] = String.format("tc c add dev %s parent %d:1 classid %d:13 htb prio 0 rate %dkbit ceil %dkbit  overhead 32", interface_name,  id,  id, (int)(max_speed*0.97),(int)max_speed);
                classCommands[3] = String.format("tc q add dev %s parent %d:13 handle 13:  htb", interface_name,id);
                classCommands[4] = String.format("tc c add dev %s parent %d:1 classid %d:12 htb prio 0 rate %dkbit ceil %dkbit  overhead 32", interface_name, id,id,(int)(max_speed*0.97),(int)max_speed);
                classCommands[5] = String.format("tc q add dev %s parent %d:12 handle 12:  htb", interface_name, id);
                classCommands[6] = String.format("tc f add dev %s parent %d: protocol ip prio 0 u32 match ip dport 53 0xffff flowid %d:12", interface_name,id,id);
                // Entries 7–16 are filled only here. Classes 15, 16 and 17 get the wifi, usb and
                // tethering limits, and fw filters send marks 1000, 1006, 1007 and 1008 to classes
                // 12, 15, 16 and 17. In advanced modes these entries stay empty strings, so the
                // script gets blank lines there.
                if(!isAdvancedMode(new_mode)){
                    classCommands[7] = String.format("tc c add dev %s parent %d:1 classid %d:15 htb prio 0 rate %dkbit ceil %dkbit  overhead 32", interface_name,  id,  id, (int)wifi_speed,(int)wifi_speed);
                    classCommands[8] = String.format("tc q add dev %s parent %d:15 handle 15:  htb", interface_name,id);
                    classCommands[9] = String.format("tc c add dev %s parent %d:1 classid %d:16 htb prio 0 rate %dkbit ceil %dkbit  overhead 32", interface_name, id,id,(int)usb_speed,(int)usb_speed);
                    classCommands[10] = String.format("tc q add dev %s parent %d:16 handle 16:  htb", interface_name, id);
                    classCommands[11] = String.format("tc c add dev %s parent %d:1 classid %d:17 htb prio 0 rate %dkbit ceil %dkbit  overhead 32", interface_name, id,id,(int)tethering_speed,(int)tethering_speed);
                    classCommands[12] = String.format("tc q add dev %s parent %d:17 handle 17:  htb", interface_name,id);
                    classCommands[13] = String.format("tc f add dev %s parent %d: prio 1 handle %d fw  flowid %d:12",interface_name,id,1000,id);
                    classCommands[14] = String.format("tc f add dev %s parent %d: prio 1 handle %d fw  flowid %d:15",interface_name,id,1006,id);
                    classCommands[15] = String.format("tc f add dev %s parent %d: prio 1 handle %d fw  flowid %d:16",interface_name,id,1007,id);
                    classCommands[16] = String.format("tc f add dev %s parent %d: prio 1 handle %d fw  flowid %d:17",interface_name,id,1008,id);
                }


                break;

            case 3:
                classCommands = new String[11];
                // video_speed is 60% and bulk_speed 85% of full_speed, so 1000 gives 600 and 850.
                // The port 53 filter sits at prio 0 and the 443 and 80 filters at prio 1, all
                // sending to class 12. Class 15 is fixed at 100 kbit.
                double video_speed = full_speed*0.6;
                double bulk_speed = full_speed*0.85;
                for (i = 0; i < 11; i++)
                {
                    classCommands[i] = new String();
                }

                classCommands[0] = String.format("tc c add dev %s parent %d:1 classid %d:14 htb prio 3 rate %dkbit ceil %dkbit overhead 32", interface_name, id, id, (int)bulk_speed,full_speed);
                classCommands[1] = String.format("tc q add dev %s parent %d:14 handle 14:  htb", interface_name, id);
                classCommands[2] = String.format("tc c add dev %s parent %d:1 classid %d:13 htb prio 1 rate %dkbit ceil %dkbit  overhead 32", interface_name, id,id,(int)video_speed,full_speed);
                classCommands[3] = String.format("tc q add dev %s parent %d:13 handle 13:  htb", interface_name, id);
                classCommands[4] = String.format("tc f add dev %s parent %d: protocol ip prio 0 u32 match ip dport 53 0xffff flowid %d:12", interface_name,id,id);
                classCommands[5] = String.format("tc c add dev %s parent %d:1 classid %d:15 htb prio 4 rate 100kbit ceil 100kbit  overhead 32", interface_name, id,id, (int)video_speed,full_speed);
                classCommands[6] = String.format("tc q add dev %s parent %d:15 handle 15:  htb", interface_name,  id);
                classCommands[7] = String.format("tc c add dev %s parent %d:1 classid %d:12 htb prio 2 rate %dkbit ceil %dkbit  overhead 32", interface_name,  id,  id,(int) bulk_speed,full_speed);
                classCommands[8] = String.format("tc q add dev %s parent %d:12 handle 12:  htb", interface_name,  id);
                classCommands[9] = String.format("tc f add dev %s parent %d: protocol ip prio 1 u32 match ip dport 443 0xffff flowid %d:12", interface_name, id,id);
                classCommands[10] = String.format("tc f add dev %s parent %d: protocol ip prio 1 u32 match ip dport 80 0xffff flowid %d:12", interface_name, id,id);


                break;





		}

        // Each call starts script afresh, then appends setup first so the root and parent class
        // exist before children refer to them.
        script = "";
        for (i = 0; i< setupCommands.length; i++) {
            script += setupCommands[i] + " " + "\n";
        }
        for (i = 0; i< classCommands.length; i++)
        {
            script += classCommands[i].toString() + " " + "\n";
        }
        if(this.verbose){
            System.out.println(script);
        }
        // A chmod failure is only printed, so the method still returns 0 and the script may be run
        // regardless.
        String scriptFile = dataDir + "/bwfile";
        settings.writeTextFileSynced(scriptFile,script);
        String chmod = "chmod 777 "+scriptFile;
        ShellCommand shell = new ShellCommand();

        try {
            shell.execute(chmod);
        }
        catch (Exception E){
         E.printStackTrace();
        }

        if(this.verbose) {
            System.out.println("run chmod");
        }
		  return 0;
	}


    /**
     * Main API. First call build  commands to write a script then
     * run the script.
     * @param mode desired throttling scheme
     * @param interface_name network interface to shape
     * @param real_speed device speed in kbit
     * @param full_speed full speed of link in kbit
	 */
    public void applyThrottle(int mode, int new_mode, String interface_name, long real_speed, long full_speed){

        // Nothing is shaped unless rooted is set.
        if(!rooted){ //cant throttle
            return;
        }

        // The script is built and run, then both generated files are removed whether or not
        // running it throws, so neither stays in dataDir.
        if(kernelSupported){
            buildCommands(mode, new_mode, interface_name, real_speed, full_speed);
            try {
                runScript();
                File bw_file = new File(dataDir + "/bwfile");
                if (bw_file.exists()) {
                    bw_file.delete();
                }
                File last = new File(dataDir + "/lastfile");
                if (last.exists()) {
                    last.delete();
                }
            } catch (Exception E) {
                File bw_file = new File(dataDir + "/bwfile");
                if (bw_file.exists()) {
                    bw_file.delete();
                }
                File last = new File(dataDir + "/lastfile");
                if (last.exists()) {
                    last.delete();
                }
                E.printStackTrace();
            }
        }

        // Mode 2 in an advanced mode also applies prerouting marks, even without kernelSupported.
        if(mode == 2 && isAdvancedMode(new_mode)) {
            if(kernelSupported)
            {
                // The script is regenerated here but bwfile is deleted without being run. The
                // prerouting marks are then applied through settings with new_mode and the
                // interface.
                buildCommands(mode, new_mode, interface_name, real_speed, full_speed);
                new File(dataDir + "/bwfile").delete();
            }
            settings.applyPreroutingMark(new_mode,interface_name);
        }
    }


}
