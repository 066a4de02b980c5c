/*
 * Holds the plugin's user-facing text as public static String fields: folder and classifier
 * selection labels, tooltips, progress and completion messages, warnings, dialog titles, output
 * name prefixes, and the about and help texts. Several values are HTML fragments that begin with
 * <html> and use <br> for line breaks and <font size=+4> for large text. None of the fields is
 * final, so any code can reassign them while the plugin runs.
 */
package zaltetra;

//!Definitions of some strings.
public class StrDefs {
  public static String VERSION = "0.9.0-rc-3";
  public static String INPUT_FOLDER_A = "Input folder [images]";
  public static String INPUT_FOLDER_TV = "Input folder [images, GT]";
  public static String LABEL_FOLDER = "GT folder";
  public static String OUTPUT_FOLDER_A = "Output folder [automatic segmentation]";
  public static String OUTPUT_FOLDER_P = "Output folder";
  public static String OUTPUT_FOLDER_V = "Output folder [automatic segmentations + validations]";
  public static String CLASSIFIER_WRITE = "Save trained classifier as";
  public static String CLASSIFIER_READ = "Load trained classifier";
  public static String RUNNING = "Running..";
  public static String FINISHED_A = "<html><font size=+4>Analysis completed";
  public static String FINISHED_V = "Validation completed";
  public static String FINISHED_T = "Training completed";
  public static String FINISHED_P = "<html><font size=+4>Purity<br>computation<br>completed";
  /**
   * Static fields are initialized in declaration order, so VERSION already holds its value when
   * this concatenation runs; reassigning VERSION afterwards leaves the title unchanged.
   */
  public static String PANE_TITLE = "ZalteTra-v "+VERSION;
  public static String ANALYSIS_PREFIX = "analysis";
  public static String PURITY_PREFIX = "purity";
  public static String ISLETS_PREFIX = "islets";
  /**
   * RGB_GT_WARN1 and RGB_GT_WARN2 make one message around a file name: WARN1 opens the <it>
   * element and WARN2 closes it, so the name must be placed between the two.
   */
  public static String RGB_GT_WARN1 = "<html>File <it>";
  /**
   * The text gives two accepted grey-level encodings for GT files, 0/127/255 with an optional
   * exogenous-tissue level, or 0/1.
   */
  public static String RGB_GT_WARN2 = "</it> is an RGB file.<br>GT file should be a grey-scale file with grey levels:<br>0 - background, (127 - exogenous tissue), 255 - islets<br>or 0 - background, 1 - islets</html>";
  public static String WARNING = "Warning";
  public static String CONFIRMATION = "Confirmation";
  public static String WARN_OWRITE_CLASSIFIER = "Classifier already exists. Do you want to overwrite it?";
  public static String WARN_FOLDER_SEL = "Selected folder, not file. Please, enter new filename or select a file";
  public static String OUTPUT_PATH_TIP = "Select directory for saving the segmentation results";
  public static String INPUT_PATH_TIP = "Select directory with input images";
  public static String CLASSIFIER_SEL_TOOLTIP = "<html>Select file to save trained classifier:<br>Select folder and enter new filename<br> or select a file to overwrite</html>";
  public static String LABEL_PATH_TOOLTIP = "<html>Select folder with GT files.<br>GT files are gray-scale images:<br>levels: 0 - background, 127 - exogenous tissue, 255 - islets</html>";
  public static String NOT_RGB = "Input image must be of RGB type";
  public static String PATTERN_TIP_TEXT = "(Optional) File selection pattern";
  public static String DATA_SEL_OK = "Data selection OK, continue?";
  public static String SEL_IMG_FOLDER = "Select the image folder!";
  public static String INCORRECT_LABEL_COUNT = "Number of images and GT files does not match!";
  public static String CONFIRM_DATA_SEL = "<html>Before starting classifier training<br>confirm your data selection</html>";
  public static String USE_DATA = "Use data";
  public static String CANCEL_SEL = "Select other data";
  public static String SEL_EXISTING = "You have to select an existing classifier!";
  /**
   * Two pairing rules are offered to the user: each image name matches its GT name, as in
   * image1.tif and image1gt.tif, or the numbers of image and GT files are equal.
   */
  public static String FILES_NOT_MATCH = "<html>Filenames of images and GT files must match<br>e.g. image1.tif and image1gt.tif,<br> or the counts of files must match</html>";
  public static String RICORDI_CSV = "ricordi.csv";
  public static String ABOUT = "<html><b>ZalteTra</b><br>(c)2015, 2016<br>Example University<br> Example Medical Institute<br> <br>Algorithmic solution:<br>Alex Doe, Sam Roe<br>Experimental evaluation:<br>Plugin architecture and Java implementation:<br>Chris Poe<br><br><b>Bug reports and feature requests:</b><br>Chris Poe, chris.poe@mail.example</html>";
  public static String HELP_CONTOURS = "<html>Image window:<br>use L-Click to toggle detected islet contours<br>use R-Click to toggle image validity</html>";
}
