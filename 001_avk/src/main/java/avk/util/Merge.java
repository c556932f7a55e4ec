/*
 * Performs a three-way merge that carries regenerated output into a user-edited copy, keeping the
 * last generated file as the common base. If the user file is missing, the new file is copied
 * there. Otherwise diff3 -m merges base-to-new changes into the user file and writes the result
 * only when it differs; a nonzero result logs the output and starts an external interactive tool.
 * In every path the new file finally becomes the base for the next merge.
 */
package avk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Merge delegates all the work to the diff3 command line application (part of unix).
 */
public final class Merge{
    public static void merge(String argNewlyGeneratedFile,
                             String argPreviouslyGeneratedFile,
                             String argUserFile) throws ApplicationException{
        logger.debug("Merging files.  new:" + argNewlyGeneratedFile + " previous:" + argPreviouslyGeneratedFile + " user:" + argUserFile);
        File userFile = new File(argUserFile);
        boolean userFileExists = userFile.exists();

        File previouslyGeneatedFile = new File(argPreviouslyGeneratedFile);
        boolean previouslyGeneratedFileExists = previouslyGeneatedFile.exists();
        if(!userFileExists){
            logger.debug("User file does not exist. Creating one: " + argUserFile);
            Util.copyFile(argNewlyGeneratedFile, argUserFile);
        }
        else{
            String command;
            if(!previouslyGeneratedFileExists){
                logger.debug("There is no previously generate file at " + argPreviouslyGeneratedFile + " creating one just for the current merge");
                // Without a base, a copy of the new file serves as one, so diff3 sees no
                // generated-side changes and the merge yields the user file as it is.
                Util.copyFile(argNewlyGeneratedFile, argPreviouslyGeneratedFile);
            }
            // Paths are quoted so names with spaces survive; the argument order is user file,
            // base, then new file.
            command = "diff3 -m \"" + argUserFile + "\" " +
                      "\"" + argPreviouslyGeneratedFile + "\" " +
                      "\"" + argNewlyGeneratedFile + "\"";
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            int code = CommandProcessor.execute(command, null, null, output, errors, false);
            // On a nonzero result the user file is not written, so it keeps its current contents.
            if(code != 0){
                String details = "OUTPUT: " + output.toString() + "\n" + "ERROR: " + errors.toString();
                logger.warn("Conflict detected in " + argUserFile + "\n" + details);
                // open an interactive merge tool to resolve the conflict
                String cmd = "E:\\tools\\WinMerge-2.2.0-exe\\WinMerge.exe \"" + argNewlyGeneratedFile + "\" \"" + argUserFile + "\"";
                CommandProcessor.execute(cmd, null, null, System.out, System.err, true);
            }
            else{
                String newContents = output.toString();
                String oldContents = Util.readFile(argUserFile);
                // Comparing first avoids rewriting a file whose merged text is unchanged.
                if(oldContents.equals(newContents)){
                    logger.debug("Skipping " + argUserFile);
                }
                else{
                    logger.info("Overwriting " + argUserFile);
                    Util.writeFile(argUserFile, newContents);
                }
            }
        }
        logger.debug("Saving newly generated file to: " + argPreviouslyGeneratedFile);
        // Runs after every branch, so the next merge uses this generation as its base.
        Util.copyFile(argNewlyGeneratedFile, argPreviouslyGeneratedFile);
    }

    private static Logger logger = LoggerUtils.getLogger(Merge.class);

}
