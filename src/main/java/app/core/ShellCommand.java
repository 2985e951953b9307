/*
 * Each call starts a new process and blocks the calling thread until that process exits; exit
 * codes are never read, and only run returns any output.
 */
package app.core;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands: execute in the root shell (su), executeScript in sh -c, run reads what
 * ifconfig prints for one interface.
 */
public class ShellCommand {

    public void execute(String line) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("su");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        // The command and an exit go to su's standard input, so the root shell runs the command
        // and then ends, which lets waitFor return.
        os.writeBytes(line + "\nexit\n");
        os.flush();
        os.close();
        process.waitFor();
    }

    public void executeScript(String line) throws IOException, InterruptedException {
        new ProcessBuilder("sh", "-c", line).start().waitFor();
    }

    public String run(String iface) {
        StringBuilder out = new StringBuilder();
        try {
            // Merging the error stream puts ifconfig's errors into the returned text, and one
            // reader drains everything the process prints.
            Process process = new ProcessBuilder("ifconfig", iface).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On failure the text read so far, possibly empty, is returned instead of an
            // exception.
            e.printStackTrace();
        }
        return out.toString();
    }
}
