/*
 * Describes a maintenance patch whose validation checks the dates of a fixed list of installed
 * files. doValidation routes every check into one PatchStatus and returns it, so the result covers
 * all of the listed files. getDescription and getVersionString return fixed text that identifies
 * the patch.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.maintenance.APatch;
import belvidor.realtime.sdk.maintenance.PatchStatus;

/** 
 * Validates this patch by checking the dates of the installed files
 * it contains.
 */
public class Patch001 extends APatch {
	/**
	 * Every checkFileDate call receives the same status object, so the results of all the checks
	 * accumulate in it before it is returned. The paths begin with a %…% environment-variable
	 * prefix and use Windows separators; each backslash is doubled because Java treats a single
	 * backslash as an escape character.
	 */
	protected PatchStatus doValidation() {
		PatchStatus patch_status = new PatchStatus();
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem.class"                                   , "2010/06/15", patch_status);
		// Each nested class compiles to its own Outer$Inner.class file, so every nested class has
		// to be listed separately.
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$1.class"                                 , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$B1TableFieldLengths.class"               , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$B1TableFields.class"                      , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$CAVVResultPost.class"                     , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$Hashtables.class"                         , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$RejectMessageInfo.class"                 , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24Bem$ServiceRestrictionCodeStartValues.class", "2010/06/15", patch_status);

								
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24ActiveActiveSignOnMsgHandler.class"          , "2010/06/15", patch_status);


		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24BicIso.class"                                            , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Base24BicIso$CutoverStatus.class"                              , "2010/06/15", patch_status);


		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\hashtablestate\\ActiveActiveHashtableSyncMsgHandler.class","2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\hashtablestate\\AHashtableManager.class"                    , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\hashtablestate\\AHashtableManager$HashtableSyncMessageConstructor.class"   , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\hashtablestate\\AHashtableManager$HashtableSyncOperation.class"           , "2010/06/15", patch_status);


		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\eventrecorder\\events\\DuplicateSimpleInterchangeName.class", "2010/06/15", patch_status);
		// The patch also checks its own class file.
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\Patch001.class"                                            , "2010/06/15", patch_status);
								

		// Files other than class files, here a native library and below two property files and a
		// help file, are checked against the same date in the same way.
		checkFileDate("%POSTILIONDIR%\\base24\\bin\\messages.dll"                                     , "2010/06/15", patch_status);


		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\eventrecorder\\events\\EventDescriptions.properties"        , "2010/06/15", patch_status);
		checkFileDate("%POSTILIONDIR%\\base24\\java\\classes\\postilion\\realtime\\base24\\eventrecorder\\events\\EventDescriptions_en.properties"     , "2010/06/15", patch_status);


		checkFileDate("%POSTILIONDIR%\\base24\\doc\\ug_base24.CHM"                                    , "2010/06/15", patch_status);

		return patch_status;
	}

	//  overridden methods
	protected String getDescription() {
		// Returns fixed description text.
		return "D106-12-001384, HEAT 29932, HEAT 29933, D106-12-001275, HEAT 30246, HEAT 30247, D106-12-001382: Various active / active improvements";
	}
	/**
	 * Returns a fixed version string.
	 */
	protected String getVersionString() {
		return "v6.1.00.001.325766";
	}
}
