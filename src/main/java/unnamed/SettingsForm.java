/*
 * Keeps the capture settings as selected indexes, loads them from a record store at construction
 * and turns them into the public options text. On the first run, when the store is empty, it
 * writes defaults. show builds choice groups preselected from the cached indexes. The save command
 * reads the groups back, rebuilds the options and writes each index to its record. Reset restores
 * the defaults and then goes through the same save path. The folder record is written separately
 * by setFolder.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Settings form that keeps the capture options in a record store.
public final class SettingsForm extends Form implements CommandListener {
	
	/**
	 * Fallback folder, used on the first run and whenever setFolder gets a null or empty name.
	 */
	private static String defaultPath = StringTable.getString(48);
	private Display display = null;
	/**
	 * Screen shown again when the form is left; each show call replaces it.
	 */
	private Displayable returnScreen = null;
	/**
	 * Opened in the constructor and kept open until closeStore; the save, reset and setFolder
	 * paths all write through it.
	 */
	private RecordStore store = null;

	/**
	 * Created anew by every show call and null before the first one; saveSettings and
	 * resetSettings read and set them, so both need show to have run.
	 */
	private ChoiceGroup
		modeGroup = null,
		sizeGroup = null,
		qualityGroup = null,
		zoomGroup = null,
		previewScaleGroup = null,
		filterGroup = null,
		platformGroup = null;

    /**
     * Index 0 puts the width before the height in the options; index 1 swaps them.
     */
    private static final String[] modeOptions = {
    	StringTable.getString(49),
		StringTable.getString(50),
	};
	
    /**
     * Ten entries: index 0 adds no size, and indexes 1 to 9 pick widths and heights at the index
     * minus one.
     */
    private static final String[] sizeOptions = {
		StringTable.getString(51),
		StringTable.getString(52),
		StringTable.getString(53),
		StringTable.getString(54),
		StringTable.getString(55),
		StringTable.getString(56),
		StringTable.getString(57),
		StringTable.getString(58),
		StringTable.getString(59),
		StringTable.getString(60),
	};
	
    /**
     * Indexes line up with formatNames, whose entry 0 is null.
     */
    private static final String[] qualityOptions = {
		StringTable.getString(61),
		StringTable.getString(62),
		StringTable.getString(63),
		StringTable.getString(64),
		StringTable.getString(65),
	};

    /**
     * Seven entries: index 0 adds no scale, and indexes 1 to 6 pick scalePercents at the index
     * minus one.
     */
    private static final String[] zoomOptions = {
    	StringTable.getString(61),
    	StringTable.getString(66),
	    StringTable.getString(67),
	    StringTable.getString(68),
	    StringTable.getString(69),
	    StringTable.getString(70),
	    StringTable.getString(71),
	};
	
    /**
     * Five entries, one per value in previewScales.
     */
    private static final String[] previewScaleOptions = {
    	StringTable.getString(72),
    	StringTable.getString(73),
	    StringTable.getString(70),
	    StringTable.getString(74),
	    StringTable.getString(75),
	};

    private static final String[] filterOptions = {
    	StringTable.getString(76),
    	StringTable.getString(77),
	    StringTable.getString(78),
	    StringTable.getString(79),
	};
	
	/**
	 * Index 0 auto-detects the platform; indexes 1 to 4 pick platformNames at the index minus one.
	 */
	private static final String[] platformOptions = {
		StringTable.getString(80),
		StringTable.getString(81),
		StringTable.getString(82),
		StringTable.getString(83),
		StringTable.getString(84),
	};
	
	private static int[] scalePercents = {100, 90, 75, 50, 25, 0};
	
	/**
	 * Paired by index with heights; entry i serves size choice i + 1, so the default choice 2
	 * yields 320 by 240.
	 */
	private static int[] widths =  new int[]{160,  320,  400,  480,  640,  800,  800,  1024, 1024, };
	private static int[] heights = new int[]{120,  240,  240,  360,  480,  480,  600,  600,  768,  };

	private static String[] formatNames = new String[]{
		null,
		StringTable.getString(85),
		StringTable.getString(86),
		StringTable.getString(87),
		StringTable.getString(88),
	};

	/**
	 * Identity mapping, so getPreviewScale returns the stored index itself.
	 */
	private static int[] previewScales = new int[]{0, 1, 2, 3, 4,};
	
	private static String[] platformNames = new String[]{
		StringTable.getString(89),
		StringTable.getString(90),
		StringTable.getString(91),
		StringTable.getString(92),
	};
	
	/**
	 * Searched in this order during auto-detection, so an earlier key wins when the property
	 * contains several.
	 */
	private static String[] platformKeys = new String[] {
		StringTable.getString(93),
		StringTable.getString(94),
		StringTable.getString(95),
		StringTable.getString(96),
		StringTable.getString(97),
		StringTable.getString(98),
	};

	
	public String folder = null;
	/**
	 * Rebuilt by buildOptions after loading and on every save.
	 */
	public String options = null;

	/**
	 * Each byte holds the selected index of one choice group and is stored as a one-byte record.
	 */
	private byte mode = 0;
	private byte resolution = 0;
	private byte format = 0;
	private byte scale = 0;
	private byte previewScale = 0;
	public byte filter = 0;
	private byte platform = 0;

	// Commands
	private static final Command
		cancelCommand = new Command(StringTable.getString(24), Command.CANCEL, 0),
		saveCommand = new Command(StringTable.getString(28), Command.SCREEN, 0),
		resetCommand = new Command(StringTable.getString(99), Command.SCREEN, 1);

	public SettingsForm(Display display) throws AppException {
		super(StringTable.getString(100));
		this.display = display;
		
		// Record ids 1 to 8 hold, in order, the folder, mode, resolution, format, scale,
		// previewScale, filter and platform.
		try {
			// Passing true creates the store when it is missing, which is why an empty store marks
			// the first run.
			this.store = RecordStore.openRecordStore(StringTable.getString(101), true);
			
			// If no records currently exist, create the default settings
			if(store.getNumRecords() == 0){
				this.folder = SettingsForm.defaultPath;
				this.mode = 0;
				// These defaults match resetSettings: size choice 2 and preview scale choice 1.
				this.resolution = 2;
				this.format = 0;
				this.scale = 0;
				this.previewScale = 1;
				this.filter = 0;
				this.platform = 0;
				
				// Adding the records in this order to an empty store gives them ids 1 to 8, which
				// the reads below, saveSettings and setFolder rely on.
				store.addRecord(this.folder.getBytes(), 0, this.folder.getBytes().length);
				store.addRecord(new byte[]{this.mode}, 0, 1);
				store.addRecord(new byte[]{this.resolution}, 0, 1);
				store.addRecord(new byte[]{this.format}, 0, 1);
				store.addRecord(new byte[]{this.scale}, 0, 1);
				store.addRecord(new byte[]{this.previewScale}, 0, 1);
				store.addRecord(new byte[]{this.filter}, 0, 1);
				store.addRecord(new byte[]{this.platform}, 0, 1);
			}
			else {
				// This assumes all eight records were written on an earlier first run.
				// A record with no data reads as null: the empty folder that setFolder may store.
				byte[] folder = store.getRecord(1);
				this.folder = (folder == null) ? "" : new String(folder);
				this.mode = store.getRecord(2)[0];
				this.resolution = store.getRecord(3)[0];
				this.format = store.getRecord(4)[0];
				this.scale = store.getRecord(5)[0];
				this.previewScale = store.getRecord(6)[0];
				this.filter = store.getRecord(7)[0];
				this.platform = store.getRecord(8)[0];
			}

		} catch (RecordStoreException e){
			// The exception is kept as the cause, so its text is appended to the message.
			throw new AppException(StringTable.getString(102), e);
		} catch (SecurityException e){
			throw new AppException(StringTable.getString(103), e);
		}
		
		// Must follow the loading above, since the options are derived from the loaded fields.
		this.buildOptions();
			
		// Create the commands
		this.addCommand(SettingsForm.cancelCommand);
		this.addCommand(SettingsForm.saveCommand);
		this.addCommand(SettingsForm.resetCommand);
			
		// Set the Controller
		this.setCommandListener(this);
	}
	
	// Builds the screen
	public final void show(Displayable returnScreen){
		this.returnScreen = returnScreen;
		
		// Header text
		StringItem message = new StringItem(null, StringTable.getString(104));
		message.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		message.setLayout(Item.LAYOUT_NEWLINE_AFTER);

		// Instantiate choice groups and set selections
		this.modeGroup = new ChoiceGroup(StringTable.getString(105), Choice.POPUP, SettingsForm.modeOptions, null);
		this.sizeGroup = new ChoiceGroup(StringTable.getString(106), Choice.POPUP, SettingsForm.sizeOptions, null);
		this.qualityGroup = new ChoiceGroup(StringTable.getString(107), Choice.POPUP, SettingsForm.qualityOptions, null);
		this.zoomGroup = new ChoiceGroup(StringTable.getString(108), Choice.POPUP, SettingsForm.zoomOptions, null);
		this.previewScaleGroup = new ChoiceGroup(StringTable.getString(109), Choice.POPUP, SettingsForm.previewScaleOptions, null);
		this.filterGroup = new ChoiceGroup(StringTable.getString(110), Choice.POPUP, SettingsForm.filterOptions, null);
		this.platformGroup = new ChoiceGroup(StringTable.getString(111), Choice.POPUP, SettingsForm.platformOptions, null);
		// The cached bytes drive the selections, so reopening the form after a cancel shows the
		// last saved choices.
		this.modeGroup.setSelectedIndex(this.mode, true);
		this.sizeGroup.setSelectedIndex(this.resolution, true);
		this.qualityGroup.setSelectedIndex(this.format, true);
		this.zoomGroup.setSelectedIndex(this.scale, true);
		this.previewScaleGroup.setSelectedIndex(this.previewScale, true);
		this.filterGroup.setSelectedIndex(this.filter, true);
		this.platformGroup.setSelectedIndex(this.platform, true);
		
		// Append items to form
		this.append(message);
		// Appended in this order, which places the platform choice right after quality rather than
		// in field order.
		this.appendGroup(modeGroup);
		this.appendGroup(sizeGroup);
		this.appendGroup(qualityGroup);
		this.appendGroup(platformGroup);
		this.appendGroup(zoomGroup);
		this.appendGroup(previewScaleGroup);
		this.appendGroup(filterGroup);

		this.display.setCurrent(this);
	}
	
	/**
	 * Calls MainController.addSpacer before each group, and ends the group's line so that the next
	 * item starts below it.
	 */
	private void appendGroup(ChoiceGroup group){
		MainController.addSpacer(this);
		group.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		this.append(group);
	}
	
	private void saveSettings() throws AppException {
		try {
			// The fields and options change before any store write, so if a write below fails they
			// already hold the new choices while the store may keep older ones.
			this.mode = (byte)modeGroup.getSelectedIndex();
			this.resolution = (byte)sizeGroup.getSelectedIndex();
			this.format = (byte)qualityGroup.getSelectedIndex();
			this.scale = (byte)zoomGroup.getSelectedIndex();
			this.previewScale = (byte)previewScaleGroup.getSelectedIndex();
			this.filter = (byte)filterGroup.getSelectedIndex();
			this.platform = (byte)platformGroup.getSelectedIndex();
			
			// Update rendering options
			this.buildOptions();

			// Update settings in recordstore
			this.store.setRecord(2, new byte[]{this.mode}, 0, 1);
			// Record 1, the folder, is not written here; only setFolder updates it.
			this.store.setRecord(3, new byte[]{this.resolution}, 0, 1);
			this.store.setRecord(4, new byte[]{this.format}, 0, 1);
			this.store.setRecord(5, new byte[]{this.scale}, 0, 1);
			this.store.setRecord(6, new byte[]{this.previewScale}, 0, 1);
			this.store.setRecord(7, new byte[]{this.filter}, 0, 1);
			this.store.setRecord(8, new byte[]{this.platform}, 0, 1);
			
		} catch (RecordStoreException e) {
			throw new AppException(StringTable.getString(112), e);
		} catch (SecurityException e){
			throw new AppException(StringTable.getString(103), e);
		}
	}
	
	private void resetSettings() throws AppException {
		// Reset cached options and record store (same as initial state of the default install)
		this.mode = 0;
		// The folder is left as it is.
		this.resolution = 2;
		this.format = 0;
		this.scale = 0;
		this.previewScale = 1;
		this.filter = 0;
		this.platform = 0;
		
		// The groups are set first because saveSettings reads the selection back from them;
		// without this step, the old choices would be saved again.
		this.modeGroup.setSelectedIndex(this.mode, true);
		this.sizeGroup.setSelectedIndex(this.resolution, true);
		this.qualityGroup.setSelectedIndex(this.format, true);
		this.zoomGroup.setSelectedIndex(this.scale, true);
		this.previewScaleGroup.setSelectedIndex(this.previewScale, true);
		this.filterGroup.setSelectedIndex(this.filter, true);
		this.platformGroup.setSelectedIndex(this.platform, true);

		this.saveSettings();
	}
	
	/**
	 * Close errors are ignored, and the store field keeps its reference.
	 */
	public final void closeStore(){
		if(this.store != null){
			try {
				this.store.closeRecordStore();
			} catch (RecordStoreException e) {
				// Do nothing
			}
		}
	}
	
	// The form is cleared whenever it is left.
	public final void commandAction(Command c, Displayable d){
		// Cancel leaves the cached bytes untouched, so any unsaved choices are dropped.
		if(c == SettingsForm.cancelCommand){			
			this.deleteAll();
			this.display.setCurrent(this.returnScreen);
		}
		else if(c == SettingsForm.saveCommand){
			try {
				this.saveSettings();
				Alert notice = new Alert(StringTable.getString(113), StringTable.getString(114), null, AlertType.CONFIRMATION);
				// The confirmation shows first, then the display returns to the screen that opened
				// the form.
				this.display.setCurrent(notice, this.returnScreen);	
				this.deleteAll();
			}
			catch(AppException ex){
				// The form is not cleared here, so after the alert the user is back on the filled
				// form and can retry.
				Alert error = new Alert(StringTable.getString(115), StringTable.getString(116) + ex.getMessage(), null, AlertType.ERROR);
				this.display.setCurrent(error);
			}
		}
		else if(c == SettingsForm.resetCommand){
			try {
				this.resetSettings();
				Alert notice = new Alert(StringTable.getString(117), StringTable.getString(118), null, AlertType.CONFIRMATION);
				this.display.setCurrent(notice, this.returnScreen);	
				this.deleteAll();
			}
			catch(AppException ex){
				Alert error = new Alert(StringTable.getString(115), StringTable.getString(119) + ex.getMessage(), null, AlertType.ERROR);
				this.display.setCurrent(error);
			}
		}
	}
	
	/**
	 * Builds the text from platform, then size, then scale. A size or scale choice of 0 adds
	 * nothing. Auto-detection adds the matched key without the prefix that a forced platform gets,
	 * and adds nothing when no key matches.
	 */
	private void buildOptions(){
		StringBuffer buffer = new StringBuffer();
		
		int count = SettingsForm.platformKeys.length;
		if(this.platform == 0){
			// Auto-detect platform
			String supported = System.getProperty(StringTable.getString(120));
			
			// Use the first known platform key found in the property
			for(int i=0 ; i<count ; i++){
				// For example, a property containing both the second and fourth keys yields the
				// second.
				if(supported.indexOf(SettingsForm.platformKeys[i]) != -1){
					buffer.append(SettingsForm.platformKeys[i]);
					break;
				}
			}
		}
		else {
			// Use forced platform
			buffer.append(StringTable.getString(121) + SettingsForm.platformNames[this.platform - 1]);
		}

		// Width and height are swapped when the mode is not 0
		if(this.resolution != 0){
			// With the default size choice 2, mode 0 appends 320 and then 240 after their
			// prefixes, while mode 1 appends 240 and then 320.
			if(this.mode == 0){
				buffer.append(StringTable.getString(122) + widths[this.resolution - 1]);
				buffer.append(StringTable.getString(123) + heights[this.resolution - 1]);
			}
			else {
				buffer.append(StringTable.getString(122) + heights[this.resolution - 1]);
				buffer.append(StringTable.getString(123) + widths[this.resolution - 1]);
			}
		}
			
		// For example, zoom choice 3 appends scalePercents[2], which is 75.
		if(this.scale != 0){
			buffer.append(StringTable.getString(124) + SettingsForm.scalePercents[this.scale - 1]);
		}

		this.options = buffer.toString();
	}
	
	public final String getFormatName(){
		// Format choice 0 returns null.
		return SettingsForm.formatNames[this.format];
	}
	
	public final int getPreviewScale(){
		return SettingsForm.previewScales[this.previewScale];
	}
	
	public final void setFolder(String fileName){
		if(fileName == null || fileName.length() == 0){
			this.folder = SettingsForm.defaultPath;
		}
		else {
			// Keeps everything up to and including the last slash, so "/a/b/c.jpg" gives "/a/b/";
			// a name with no slash gives an empty folder.
			this.folder = fileName.substring(0, fileName.lastIndexOf('/') + 1);
		}
		
		try {
			// Write failures are ignored, so the field can differ from the stored record until a
			// later write succeeds.
			this.store.setRecord(1, this.folder.getBytes(), 0, this.folder.getBytes().length);
		} catch (Exception e) {
			// Do nothing, best effort operation.
		}
	}
	
	public final String toString(){
		// Lists the options and each cached index, each value after its own label string.
		return StringTable.getString(125) + this.options
			+ StringTable.getString(126) + this.mode
			+ StringTable.getString(127) + this.resolution
			+ StringTable.getString(128) + this.format
			+ StringTable.getString(129) + this.scale
			+ StringTable.getString(130) + this.previewScale
			+ StringTable.getString(131) + this.filter
			+ StringTable.getString(132) + this.platform;
	}
	
}
