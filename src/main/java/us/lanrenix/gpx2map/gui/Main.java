/*
 * A Swing front end for Gpx2Map that builds its window from a SwiXML description, lets the user
 * pick a GPX file, map source, output image, bounding, fonts and marker styles, and hands the
 * result to a Gpx2Map run on an ExecutionThread. Rendering with this object as client supplies the
 * public component and Action fields, which every later step assumes are present. Settings persist
 * as an XML properties file in the user's home directory, written and read by reflecting over this
 * class's own fields. The map source panel is rebuilt at run time with one row per property of the
 * chosen source, and those generated fields are saved, loaded and executed separately from the
 * reflected ones.
 */
package us.lanrenix.gpx2map.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.swixml.SwingEngine;

import us.lanrenix.gpx2map.Gpx2Map;
import us.lanrenix.gpx2map.coord.LatLon;
import us.lanrenix.gpx2map.i18n.Text;
import us.lanrenix.gpx2map.image.CompositeImageFactory;
import us.lanrenix.gpx2map.image.ImageFormatDescriptor;
import us.lanrenix.gpx2map.image.netpbm.NetpbmImageFactory;
import us.lanrenix.gpx2map.plotter.Color;
import us.lanrenix.gpx2map.plotter.MarginUnits;
import us.lanrenix.gpx2map.plotter.MarkerStyle;
import us.lanrenix.gpx2map.source.MapSource;
import us.lanrenix.gpx2map.source.MapSourcePropertyChoice;
import us.lanrenix.gpx2map.source.MapSourcePropertyDescriptor;
import us.lanrenix.gpx2map.util.FileFormatDescriptor;

public class Main {

  /**
   * Starting color for all three point kinds until loadSettings or a color chooser replaces it.
   */
  private static final Color DEFAULT_COLOR = Color.getColor("red");

  /**
   * Settings file shared by saveSettings and loadSettings; it is written with storeToXML, so it is
   * an XML properties file named after the component names and Color field names.
   */
  private static final File propertyFile = new File(System.getProperty("user.home"), ".gpx2map");

  /**
   * The button text is a tiny HTML table whose single cell is filled with the chosen color;
   * updateColor puts "#rrggbb" between the prefix and the postfix.
   */
  private static String COLOR_BUTTON_PREFIX = "<html><table width=\"30\" height=\"20\"><tr><td bgcolor=\"";
  private static String COLOR_BUTTON_POSTFIX = "\"></td></tr></table></html>";

  private final Text text;

  private JFrame root;

  public JTextField gpxFileField;

  public Action browseGpxFileAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      File currentSetting = getCurrentFile(gpxFileField);
      String filename = chooseFile("gpx2map.gui.file.selectGpx",
          "gpx2map.gui.file.gpxFiles", ".gpx", currentSetting, false);
      if (filename != null) {
        gpxFileField.setText(filename);
      }
    }
  };

  public JCheckBox gpxFileIgnoreTrkPts;
  public JCheckBox gpxFileIgnoreRtePts;
  public JCheckBox gpxFileIgnoreWayPts;
  /**
   * Stops the user from ignoring all three point kinds at once: the check runs only when a box
   * becomes selected, and the offending box is unchecked again. Ignoring deselection events also
   * keeps that setSelected(false) from re-entering the check.
   */
  private ItemListener gpxFileIgnoreItemListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      // only catch selection events, ignore deselection
      if (e.getStateChange() != ItemEvent.SELECTED) return;
      if (gpxFileIgnoreTrkPts.isSelected() &&
          gpxFileIgnoreRtePts.isSelected() &&
          gpxFileIgnoreWayPts.isSelected()) {
        JOptionPane.showMessageDialog(root,
            text.get("gpx2map.gui.ignoreMutexError"),
            text.get("gpx2map.gui.error.title"),
            JOptionPane.ERROR_MESSAGE);
        ((JCheckBox) e.getItem()).setSelected(false);
      }
    }
  };

  public JTextField outputFileField;

  public Action browseOutputFileAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      File currentSetting = getCurrentFile(outputFileField);
      String filename = chooseImageFile("gpx2map.gui.file.selectPpm",
          currentSetting, true, true);
      if (filename != null) {
        outputFileField.setText(filename);
      }
    }
  };

  public JPanel mapSourcePanel;
  public JComboBox mapSourceCombo;
  /**
   * The choice for which the current property rows were built; updateMapSourceProperties compares
   * against it by identity to skip needless rebuilds, and execute reads the source name from it.
   */
  private MapSourceComboBoxModel.MapSourceChoice mapSourceChoice;
  public Action mapSourceComboAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      updateMapSourceProperties();
    }
  };

  /**
   * Components generated for the current map source; their names are the property names, used as
   * keys both by execute and by the settings file.
   */
  private List<JLabel> mapSourcePropertyLabels = new ArrayList<JLabel>();
  private List<JTextField> mapSourcePropertyTextFields = new ArrayList<JTextField>();
  private List<JComboBox> mapSourcePropertyComboFields = new ArrayList<JComboBox>();

  public JTextField cacheDirField;

  public Action browseCacheDirAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      File currentSetting = getCurrentFile(cacheDirField);
      String filename = chooseDir("gpx2map.gui.file.selectCacheDir",
          currentSetting);
      if (filename != null) {
        cacheDirField.setText(filename);
      }
    }
  };

  public JTextField marginField;
  public JRadioButton metersRadio;
  public JRadioButton pixelsRadio;

  public JRadioButton tracksRadio;
  public JRadioButton routesRadio;
  public JRadioButton wayPointsRadio;
  public JRadioButton allRadio;
  public JRadioButton coordsRadio;
  /**
   * Enables the ten corner coordinate widgets while the coordinates radio is selected and disables
   * them when another radio takes the selection and this one fires its deselection event.
   */
  public ItemListener coordsRadioListener = new ItemListener() {
    @Override
    public void itemStateChanged(ItemEvent e) {
      boolean flag = (e.getStateChange() == ItemEvent.SELECTED);
      coordsNwLabel.setEnabled(flag);
      coordsNwLatField.setEnabled(flag);
      coordsNwLatDegLabel.setEnabled(flag);
      coordsNwLonField.setEnabled(flag);
      coordsNwLonDegLabel.setEnabled(flag);
      coordsSeLabel.setEnabled(flag);
      coordsSeLatField.setEnabled(flag);
      coordsSeLatDegLabel.setEnabled(flag);
      coordsSeLonField.setEnabled(flag);
      coordsSeLonDegLabel.setEnabled(flag);
    }
  };

  public JLabel coordsNwLabel;
  public JFormattedTextField coordsNwLatField;
  public JLabel coordsNwLatDegLabel;
  public JFormattedTextField coordsNwLonField;
  public JLabel coordsNwLonDegLabel;

  public JLabel coordsSeLabel;
  public JFormattedTextField coordsSeLatField;
  public JLabel coordsSeLatDegLabel;
  public JFormattedTextField coordsSeLonField;
  public JLabel coordsSeLonDegLabel;

  public JComboBox fontCombo;

  public JComboBox fontSizeCombo;

  private Color trkPtColor = DEFAULT_COLOR;
  public JButton trkPtColorButton;
  public Action trkPtColorAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      Color color = chooseColor(trkPtColor, "gpx2map.gui.color.chooseTrack");
      if (color != null) {
        trkPtColor = color;
        updateColor(trkPtColorButton, trkPtColor);
      }
    }
  };
  public JComboBox trkPtStyleCombo;
  /**
   * Only a style whose requiresFile() is true needs an image file, so the file field and browse
   * button follow that flag; the route and way-point actions below do the same for their widgets.
   */
  public Action trkPtStyleComboAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      MarkerStyleComboBoxModel.StyleChoice styleChoice =
          (MarkerStyleComboBoxModel.StyleChoice) trkPtStyleCombo.getSelectedItem();
      trkPtStyleFileField.setEnabled(styleChoice.requiresFile());
      trkPtStyleFileBrowseButton.setEnabled(styleChoice.requiresFile());
    }
  };
  public JTextField trkPtStyleFileField;
  public JButton trkPtStyleFileBrowseButton;
  public Action browseTrkPtStyleFileAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      File currentSetting = getCurrentFile(trkPtStyleFileField);
      String filename = chooseImageFile("gpx2map.gui.file.selectTrackMarker",
          currentSetting, false, false);
      if (filename != null) {
        trkPtStyleFileField.setText(filename);
      }
    }
  };
  public JFormattedTextField trkPtSizeField;
  public JSpinner trkPtSizeSpinner;

  public JCheckBox trkPtLabel;
  public JCheckBox trkPtJoin;

  private Color rtePtColor = DEFAULT_COLOR;
  public JButton rtePtColorButton;
  public Action rtePtColorAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      Color color = chooseColor(rtePtColor, "gpx2map.gui.color.chooseRoute");
      if (color != null) {
        rtePtColor = color;
        updateColor(rtePtColorButton, rtePtColor);
      }
    }
  };
  public JComboBox rtePtStyleCombo;
  public Action rtePtStyleComboAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      MarkerStyleComboBoxModel.StyleChoice styleChoice =
          (MarkerStyleComboBoxModel.StyleChoice) rtePtStyleCombo.getSelectedItem();
      rtePtStyleFileField.setEnabled(styleChoice.requiresFile());
      rtePtStyleFileBrowseButton.setEnabled(styleChoice.requiresFile());
    }
  };
  public JTextField rtePtStyleFileField;
  public JButton rtePtStyleFileBrowseButton;
  public Action browseRtePtStyleFileAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      File currentSetting = getCurrentFile(rtePtStyleFileField);
      String filename = chooseImageFile("gpx2map.gui.file.selectRouteMarker",
          currentSetting, false, false);
      if (filename != null) {
        rtePtStyleFileField.setText(filename);
      }
    }
  };
  public JFormattedTextField rtePtSizeField;
  public JSpinner rtePtSizeSpinner;
  public JCheckBox rtePtLabel;

  private Color wayPtColor = DEFAULT_COLOR;
  public JButton wayPtColorButton;
  public Action wayPtColorAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      Color color = chooseColor(wayPtColor, "gpx2map.gui.color.chooseWayPoint");
      if (color != null) {
        wayPtColor = color;
        updateColor(wayPtColorButton, wayPtColor);
      }
    }
  };
  public JComboBox wayPtStyleCombo;
  public Action wayPtStyleComboAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      MarkerStyleComboBoxModel.StyleChoice styleChoice =
          (MarkerStyleComboBoxModel.StyleChoice) wayPtStyleCombo.getSelectedItem();
      wayPtStyleFileField.setEnabled(styleChoice.requiresFile());
      wayPtStyleFileBrowseButton.setEnabled(styleChoice.requiresFile());
    }
  };
  public JTextField wayPtStyleFileField;
  public JButton wayPtStyleFileBrowseButton;
  public Action browseWayPtStyleFileAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      File currentSetting = getCurrentFile(wayPtStyleFileField);
      String filename = chooseImageFile("gpx2map.gui.file.selectWayPointMarker",
          currentSetting, false, false);
      if (filename != null) {
        wayPtStyleFileField.setText(filename);
      }
    }
  };
  public JFormattedTextField wayPtSizeField;
  public JSpinner wayPtSizeSpinner;

  public Action aboutAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      about();
    }
  };

  public Action aboutCloseButtonAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      aboutDialog.setVisible(false);
    }
  };

  private JDialog aboutDialog;

  public Action saveSettingsAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      saveSettings();
    }
  };

  public Action executeAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      execute();
    }
  };

  private WindowListener windowListener = new WindowAdapter() {
    @Override
    public void windowClosing(WindowEvent e) {
      root.dispose();
    }
  };

  /**
   * Set by the OK or Cancel listener of the modal color dialog and read by chooseColor after the
   * dialog returns.
   */
  private boolean dialogOk;
  private ActionListener dialogOkListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      dialogOk = true;
    }
  };
  private ActionListener dialogCancelListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      dialogOk = false;
    }
  };

  /**
   * Text.getInstance() is taken here, so start must set the locale before constructing Main.
   */
  private Main() {
    text = Text.getInstance();
  }

  /**
   * Parses an optional locale of the form language_country_variant, e.g. "en_US" gives language
   * "en", country "US" and an empty variant, while "de" gives only a language. More than three
   * parts, a language that is not two letters, or a country that is neither empty nor two letters
   * prints a message and exits with status 1; the variant is not checked.
   */
  public static void start(String localeName) {
    if (localeName != null) {
      String[] localeParts = localeName.split("_");
      if (localeParts.length > 3) {
        System.err.println(localeName + ": cannot parse locale in language_country_variant");
        System.exit(1);
      }

      String lang = localeParts[0];
      String country = (localeParts.length > 1 ? localeParts[1] : "");
      String variant = (localeParts.length > 2 ? localeParts[2] : "");

      if (lang.length() != 2) {
        System.err.println(localeName + ": language must be two letters");
        System.exit(1);
      }

      if (country.length() != 0 && country.length() != 2) {
        System.err.println(localeName + ": country must be two letters");
        System.exit(1);
      }

      Locale locale = new Locale(lang, country, variant);
      Text.setInstanceLocale(locale);
    }

    new Main().showUserInterface();
  }

  /**
   * Only the first argument is examined; unless it starts with "--locale=", the interface starts
   * in the default locale and all other arguments are ignored.
   */
  public static void main(String[] args) {
    if (args.length > 0) {
      String arg = args[0];
      if (arg.startsWith("--locale=")) {
        String localeName = arg.substring("--locale=".length());
        start(localeName);
        return;
      }
    }

    start(null);
  }

  /**
   * Builds and shows the main window. The UI description name comes from the localized text, so
   * each locale can use its own layout file. Any StartupException, from rendering or from
   * loadSettings, ends in an error dialog without a parent frame, and the window is not shown.
   */
  private void showUserInterface() {
    SwingEngine swix = new SwingEngine(this);
    String uiConfigName = text.get("gpx2map.gui.main.swix");

    try {
      try {
        root = (JFrame) swix.render("us/lanrenix/gpx2map/gui/" + uiConfigName);
      } catch (Exception e) {
        throw new StartupException(text.get("gpx2map.gui.error.mainFrame", e.getMessage()));
      }

      SwingEngine.setAppFrame(root);

      // Each size spinner uses its formatted text field as editor; this also gives the field a
      // value before loadSettings needs one.
      configureMarkerSpinnerEditor(trkPtSizeSpinner, trkPtSizeField);
      configureMarkerSpinnerEditor(rtePtSizeSpinner, rtePtSizeField);
      configureMarkerSpinnerEditor(wayPtSizeSpinner, wayPtSizeField);

      coordsRadio.addItemListener(coordsRadioListener);

      gpxFileIgnoreTrkPts.addItemListener(gpxFileIgnoreItemListener);
      gpxFileIgnoreRtePts.addItemListener(gpxFileIgnoreItemListener);
      gpxFileIgnoreWayPts.addItemListener(gpxFileIgnoreItemListener);

      // set up initial settings
      try {
        // The canonical path is preferred; getCanonicalPath can fail with IOException, in which
        // case the absolute path is shown instead.
        cacheDirField.setText(Gpx2Map.getDefaultCacheDir().getCanonicalPath());
      } catch (IOException e) {
        cacheDirField.setText(Gpx2Map.getDefaultCacheDir().getAbsolutePath());
      }
      // The coordinate fields need a Double value before loading, because loadSettings rebuilds a
      // saved value through the String constructor of the current value's class, and execute later
      // casts these values to Double.
      coordsNwLatField.setValue(0.0);
      coordsNwLonField.setValue(0.0);
      coordsSeLatField.setValue(0.0);
      coordsSeLonField.setValue(0.0);

      // Without a settings file, the property rows for the combo's initial map source still have
      // to be built; loadSettings builds them itself when it succeeds.
      if (!loadSettings()) {
        updateMapSourceProperties();
      }
      // Colors are painted only after loading, because loadSettings may have replaced the Color
      // fields.
      updateColor(trkPtColorButton, trkPtColor);
      updateColor(rtePtColorButton, rtePtColor);
      updateColor(wayPtColorButton, wayPtColor);
      // Loaded sizes land in the text fields, so they are pushed back into the spinner models to
      // keep both in step.
      trkPtSizeSpinner.getModel().setValue(trkPtSizeField.getValue());
      rtePtSizeSpinner.getModel().setValue(rtePtSizeField.getValue());
      wayPtSizeSpinner.getModel().setValue(wayPtSizeField.getValue());
      
      root.addWindowListener(windowListener);
      root.setLocationByPlatform(true);
      root.pack();
      root.setVisible(true);
    } catch (StartupException e) {
      JOptionPane.showMessageDialog(null, e.getMessage(),
          text.get("gpx2map.gui.error.startupErrorTitle"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Makes the formatted field the spinner's editor after detaching the spinner's listed change
   * listeners from its model. The new listener copies every model change into the field; it casts
   * the source to MarkerSizeSpinnerModel, so the spinner must use that model. The field then
   * starts at DEFAULT_SIZE.
   */
  private void configureMarkerSpinnerEditor(JSpinner spinner, final JFormattedTextField field) {
    ChangeListener[] listeners = spinner.getChangeListeners();
    for (ChangeListener listener : listeners) {
      spinner.getModel().removeChangeListener(listener);
    }
    spinner.setEditor(field);
    spinner.getModel().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        MarkerSizeSpinnerModel model = (MarkerSizeSpinnerModel) e.getSource();
        field.setValue(model.getValue());
      }
    });

    field.setValue(MarkerSizeSpinnerModel.DEFAULT_SIZE);
  }

  /**
   * Rebuilds the map source property rows when the combo's selection changes. The panel is hidden
   * during the rebuild, the previous labels, text fields and combos are removed and forgotten, and
   * one row per property of the new source is added below the combo. A source whose factory
   * returns null gets no rows.
   */
  private void updateMapSourceProperties() {
    MapSourceComboBoxModel.MapSourceChoice choice =
        (MapSourceComboBoxModel.MapSourceChoice) mapSourceCombo.getSelectedItem();
    // Identity check, so repeated calls for the same selection (e.g. from the combo action and
    // from loadSettings) leave the existing fields and their contents alone.
    if (choice == mapSourceChoice) {
      return;
    }

    mapSourcePanel.setVisible(false);
    mapSourceChoice = choice;

    for (JLabel label : mapSourcePropertyLabels) {
      mapSourcePanel.remove(label);
    }
    mapSourcePropertyLabels.clear();

    for (JTextField textField : mapSourcePropertyTextFields) {
      mapSourcePanel.remove(textField);
    }
    mapSourcePropertyTextFields.clear();

    for (JComboBox comboField : mapSourcePropertyComboFields) {
      mapSourcePanel.remove(comboField);
    }
    mapSourcePropertyComboFields.clear();

    MapSource mapSource = choice.newMapSource();
    if (mapSource != null) {
      List<MapSourcePropertyDescriptor> properties = mapSource.getProperties();

      // Row 0 is left to the combo; with two properties the rows go to gridy 1 and 2, each with
      // the label in column 0 and the field in column 1.
      int gridy = 1;
      GridBagLayout layout = ((GridBagLayout) mapSourcePanel.getLayout());
      // GridBagLayout hands out and stores copies of constraints, so this one object can be
      // changed and reused for every added component.
      GridBagConstraints cons = layout.getConstraints(mapSourceCombo);
      cons.anchor = GridBagConstraints.WEST;
      for (MapSourcePropertyDescriptor property : properties) {
        JLabel label = new JLabel(property.getPropertyDisplayName());
        mapSourcePanel.add(label);
        cons.gridx = 0;
        cons.gridy = gridy;
        layout.setConstraints(label, cons);
        mapSourcePropertyLabels.add(label);

        JComponent field;
        List<MapSourcePropertyChoice> choices = property.getPropertyChoices();
        // A property without a choice list gets a free text field; one with choices gets a combo
        // of MapSourcePropertyChoice items, whose getValue() is what execute passes on.
        if (choices == null) {
          JTextField textField = new JTextField(20);
          mapSourcePropertyTextFields.add(textField);
          field = textField;
        } else {
          Object[] choiceArray = new Object[choices.size()];
          choiceArray = choices.toArray(choiceArray);
          ComboBoxModel model = new DefaultComboBoxModel<Object>(choiceArray);
          JComboBox comboField = new JComboBox(model);
          mapSourcePropertyComboFields.add(comboField);
          field = comboField;
        }
        // The property name becomes the component name; execute, saveSettings and loadSettings all
        // key on it.
        field.setName(property.getPropertyName());
        mapSourcePanel.add(field);
        cons.gridx = 1;
        layout.setConstraints(field, cons);

        gridy++;
      }
    }
    mapSourcePanel.setVisible(true);
  }

  /**
   * Builds "#rrggbb" from the color's channels, e.g. red 255, green 0, blue 0 gives "#ff0000"
   * inside the HTML cell.
   */
  private void updateColor(JButton colorButton, Color color) {
    colorButton.setText(COLOR_BUTTON_PREFIX + "#" +
        toHexString(color.getRed()) +
        toHexString(color.getGreen()) +
        toHexString(color.getBlue()) +
        COLOR_BUTTON_POSTFIX);
  }

  /**
   * Pads single-digit hex to two characters, e.g. 10 becomes "0a" and 255 stays "ff"; channel
   * values are expected in 0 to 255.
   */
  private String toHexString(int x) {
    String v = Integer.toHexString(x);
    if (v.length() < 2) {
      return "0" + v;
    }
    return v;
  }

  /**
   * Opens a modal color chooser seeded with the current color and returns null when the user
   * cancels. On OK the chosen AWT color is turned into "#rrggbb" (e.g. 255, 8, 0 gives "#ff0800")
   * and looked up with Color.getColor, so the result is this program's Color type, not
   * java.awt.Color.
   */
  private Color chooseColor(Color initialColor, String titleKey) {
    java.awt.Color initialJavaColor = new java.awt.Color(
        initialColor.getRed(), initialColor.getGreen(),
        initialColor.getBlue());

    JColorChooser chooserPane = new JColorChooser(initialJavaColor);
    JDialog colorDialog = JColorChooser.createDialog(root,
        text.get(titleKey), true, chooserPane,
        dialogOkListener, dialogCancelListener);

    colorDialog.setVisible(true);

    if (!dialogOk) {
      return null;
    }

    java.awt.Color javaColor = chooserPane.getColor();
    StringBuffer colorName = new StringBuffer("#");
    colorName.append(toHexString(javaColor.getRed()));
    colorName.append(toHexString(javaColor.getGreen()));
    colorName.append(toHexString(javaColor.getBlue()));

    return Color.getColor(colorName.toString());
  }

  /**
   * Directory-only chooser with the accept-all filter removed; it returns the canonical path,
   * falls back to the plain path if canonicalization fails, and returns null if the dialog is not
   * approved.
   */
  private String chooseDir(String titleKey, File currentValue) {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(text.get(titleKey));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setSelectedFile(currentValue);
    chooser.setAcceptAllFileFilterUsed(false);

    chooser.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File f) {
        return f.isDirectory();
      }

      @Override
      public String getDescription() {
        return text.get("gpx2map.gui.file.directories");
      }
    });

    int returnVal = chooser.showOpenDialog(root);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      try {
        return chooser.getSelectedFile().getCanonicalPath();
      } catch (IOException e) {
        return chooser.getSelectedFile().toString();
      }
    }

    return null;
  }

  /**
   * Chooser filter that hides names starting with a dot, always shows directories so the user can
   * navigate, and accepts files whose name ends with any listed suffix, ignoring case; "Track.GPX"
   * matches ".gpx".
   */
  private static class LocalFileFilter extends FileFilter {
    private final String desc;
    private final Collection<String> suffixes;

    private LocalFileFilter(String desc, Collection<String> suffixes) {
      this.desc = desc;
      this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File f) {
      String filename = f.getName().toLowerCase();
      if (filename.startsWith(".")) {
        return false;
      }

      if (f.isDirectory()) {
        return true;
      }

      for (String suffix : suffixes) {
        if (filename.endsWith(suffix.toLowerCase())) {
          return true;
        }
      }

      return false;
    }

    @Override
    public String getDescription() {
      return desc;
    }
  }

  /**
   * Convenience overload for a single format, built from a localized description and one suffix.
   */
  private String chooseFile(String titleKey, String descKey, String suffix,
      File currentValue, boolean save) {
    return chooseFile(titleKey,
        Collections.singleton(new FileFormatDescriptor(text.get(descKey), suffix)),
        currentValue, save);
  }

  /**
   * Adds one filter per format and preselects the first one, so the order of formats decides the
   * default. The save flag only picks the save or open dialog; the result is the canonical path,
   * the plain path if canonicalization fails, or null when not approved.
   */
  private String chooseFile(String titleKey, Collection<FileFormatDescriptor> formats,
      File currentValue, boolean save) {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(text.get(titleKey));
    if (currentValue != null) {
      chooser.setSelectedFile(currentValue);
    }

    LocalFileFilter defaultFileFilter = null;
    for (FileFormatDescriptor format : formats) {
      LocalFileFilter filter = new LocalFileFilter(format.getFormatName(),
          format.getFileExtensions());
      if (defaultFileFilter == null) {
        defaultFileFilter = filter;
      }
      chooser.addChoosableFileFilter(filter);
    }
    chooser.setFileFilter(defaultFileFilter);

    int returnVal;
    if (save) {
      returnVal = chooser.showSaveDialog(root);
    } else {
      returnVal = chooser.showOpenDialog(root);
    }
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      try {
        return chooser.getSelectedFile().getCanonicalPath();
      } catch (IOException e) {
        return chooser.getSelectedFile().toString();
      }
    }

    return null;
  }

  /**
   * Builds the format list for an image chooser. ppmOnly limits it to the PPM descriptor;
   * otherwise all supported formats are sorted by name and an extra filter covering every suffix
   * is placed first, so chooseFile selects it by default.
   */
  private String chooseImageFile(String titleKey, File currentValue,
      boolean ppmOnly, boolean save) {
    // collect the available formats, sorted by their name
    ArrayList<FileFormatDescriptor> formats = new ArrayList<FileFormatDescriptor>();
    if (ppmOnly) {
      formats.add(NetpbmImageFactory.PPM_IMAGE_FORMAT_DESCRIPTOR);
    } else {
      formats.addAll(CompositeImageFactory.instance.getSupportedImageFormats());
    }
    Collections.sort(formats, new Comparator<FileFormatDescriptor>() {
      @Override
      public int compare(FileFormatDescriptor o1, FileFormatDescriptor o2) {
        return o1.getFormatName().compareTo(o2.getFormatName());
      }
    });

    // insert the all-allowed filter first so that it gets selected
    // by default
    ArrayList<String> allSuffixes = new ArrayList<String>();
    for (FileFormatDescriptor format : formats) {
      allSuffixes.addAll(format.getFileExtensions());
    }
    String[] allSuffixesArray = new String[allSuffixes.size()];
    allSuffixesArray = allSuffixes.toArray(allSuffixesArray);
    if (!ppmOnly) {
      String delim = text.get("gpx2map.gui.file.allImageFilesSep");
      StringBuffer choices = new StringBuffer();
      boolean first = true;
      // The description lists each suffix with a leading "*", joined by the localized separator;
      // if that separator were ", ", suffixes ".png" and ".jpg" would give "*.png, *.jpg".
      for (String suffix : allSuffixes) {
        if (!first) {
          choices.append(delim);
        }
        choices.append('*');
        choices.append(suffix);
        first = false;
      }
      String desc = text.get("gpx2map.gui.file.allImageFiles", choices.toString());
      formats.add(0, new ImageFormatDescriptor(desc, allSuffixesArray));
    }

    return chooseFile(titleKey, formats, currentValue, save);
  }

  /**
   * Copies the form into a new Gpx2Map, checking the inputs in order: cache directory, GPX file,
   * margin, bounding box and the three marker styles. The first failed check shows an error and
   * returns before anything runs; only a fully configured Gpx2Map is started, on an
   * ExecutionThread owned by the main window.
   */
  private void execute() {
    Gpx2Map gpx2map = new Gpx2Map();

    gpx2map.setMapSource(mapSourceChoice.getMapSourceName());
    for (JTextField textField : mapSourcePropertyTextFields) {
      String propertyName = textField.getName();
      String value = textField.getText();
      gpx2map.setMapSourceProperty(propertyName, value);
    }
    for (JComboBox comboField : mapSourcePropertyComboFields) {
      String propertyName = comboField.getName();
      MapSourcePropertyChoice choice = (MapSourcePropertyChoice) comboField.getSelectedItem();
      gpx2map.setMapSourceProperty(propertyName, choice.getValue());
    }

    File cacheDir = new File(cacheDirField.getText());
    // mkdir creates only the last path element, so a cache directory whose parent is missing is
    // reported as an error.
    if (!cacheDir.exists()) {
      boolean okay = cacheDir.mkdir();
      if (!okay) {
        JOptionPane.showMessageDialog(root,
            text.get("gpx2map.gui.error.badCacheDir", cacheDir),
            text.get("gpx2map.gui.error.badCacheDirTitle"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    gpx2map.setCacheDir(cacheDir);

    File gpxFile = new File(gpxFileField.getText());
    if (gpxFile.exists() && gpxFile.canRead()) {
      gpx2map.addGpxFile(gpxFile);
    } else {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.gpxNotFound", gpxFile),
          text.get("gpx2map.gui.error.gpxNotFoundTitle"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (gpxFileIgnoreTrkPts.isSelected()) gpx2map.setIgnoreTracks();
    if (gpxFileIgnoreRtePts.isSelected()) gpx2map.setIgnoreRoutes();
    if (gpxFileIgnoreWayPts.isSelected()) gpx2map.setIgnoreWaypoints();

    String outputFileStr = outputFileField.getText();
    // An empty output field leaves the output to Gpx2Map's own default.
    if (outputFileStr != null && outputFileStr.length() > 0) {
      File outputFile = new File(outputFileStr);
      gpx2map.setOutput(outputFile);
    }

    String margin = marginField.getText();
    if (margin != null && margin.length() > 0) {
      // -1 stands for "unparsable", so bad text and negative numbers both fail the check below,
      // while 0 is accepted; if neither unit radio is selected no margin is set.
      double marginValue = -1;
      try {
        marginValue = Double.parseDouble(margin);
      } catch (NumberFormatException e) {
        // ignore
      }

      if (marginValue < 0) {
        JOptionPane.showMessageDialog(root,
            text.get("gpx2map.gui.error.margin"),
            text.get("gpx2map.gui.error.marginTitle"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (metersRadio.isSelected()) {
        gpx2map.setMargin(marginValue, MarginUnits.METERS);
      } else if (pixelsRadio.isSelected()) {
        gpx2map.setMargin(marginValue, MarginUnits.PIXELS);
      }
    }

    // The radio-to-flag mapping puts way points in the second setBounding flag and routes in the
    // third.
    if (tracksRadio.isSelected()) {
      gpx2map.setBounding(true, false, false, null, null);
    } else if (routesRadio.isSelected()) {
      gpx2map.setBounding(false, false, true, null, null);
    } else if (wayPointsRadio.isSelected()) {
      gpx2map.setBounding(false, true, false, null, null);
    } else if (allRadio.isSelected()) {
      gpx2map.setBounding(true, true, true, null, null);
    } else {
      double nwLat = ((Double) coordsNwLatField.getValue()).doubleValue();
      double nwLon = ((Double) coordsNwLonField.getValue()).doubleValue();
      double seLat = ((Double) coordsSeLatField.getValue()).doubleValue();
      double seLon = ((Double) coordsSeLonField.getValue()).doubleValue();

      LatLon nw = new LatLon(nwLat, nwLon);
      LatLon se = new LatLon(seLat, seLon);
      // A box is accepted only if se.eastOf(nw) and nw.northOf(se) both hold; equal corners, such
      // as the initial 0.0 values, are rejected when those checks are strict.
      if (!se.eastOf(nw) || !nw.northOf(se)) {
        JOptionPane.showMessageDialog(root,
            text.get("gpx2map.gui.error.bounding"),
            text.get("gpx2map.gui.error.boundingTitle"),
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      gpx2map.setBounding(false, false, false, nw, se);
    }

    // The selected item's text is used as the font name; an empty text leaves the font to Gpx2Map.
    String fontName = fontCombo.getSelectedItem().toString();
    if (fontName != null && fontName.length() > 0) {
      gpx2map.setFontName(fontName);
    }

    // Only a positive size is passed on, so a choice with size 0 or less keeps the default.
    float fontSize = ((FontSizeComboBoxModel.FontSizeChoice) fontSizeCombo.getSelectedItem()).getFontSize();
    if (fontSize > 0) {
      gpx2map.setFontSize(fontSize);
    }

    gpx2map.setTrackColor(trkPtColor);

    MarkerStyle style = getMarkerStyle(trkPtStyleCombo, trkPtStyleFileField.getText());
    if (style == null) {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.trackFile"),
          text.get("gpx2map.gui.error.trackFileTitle"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    gpx2map.setTrackPointStyle(style);
    // The field holds the spinner's value, kept in step by configureMarkerSpinnerEditor's
    // listener, and is read here as an Integer radius.
    gpx2map.setTrackPointStyleRadius(((Integer) trkPtSizeField.getValue()).intValue());
    gpx2map.setLabelTracks(trkPtLabel.isSelected());
    gpx2map.setJoinTrackSegments(trkPtJoin.isSelected());

    gpx2map.setRouteColor(rtePtColor);
    style = getMarkerStyle(rtePtStyleCombo, rtePtStyleFileField.getText());
    if (style == null) {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.routeFile"),
          text.get("gpx2map.gui.error.routeFileTitle"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    gpx2map.setRoutePointStyle(style);
    gpx2map.setRoutePointStyleRadius(((Integer) rtePtSizeField.getValue()).intValue());
    gpx2map.setLabelRoutes(rtePtLabel.isSelected());

    gpx2map.setWayPointColor(wayPtColor);
    style = getMarkerStyle(wayPtStyleCombo, wayPtStyleFileField.getText());
    if (style == null) {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.wayPointFile"),
          text.get("gpx2map.gui.error.wayPointFileTitle"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    gpx2map.setWayPointStyle(style);
    gpx2map.setWayPointStyleRadius(((Integer) wayPtSizeField.getValue()).intValue());

    new ExecutionThread(root, gpx2map).start();
  }

  /**
   * Resolves the selected marker style; null signals an error to execute. A style that requires a
   * file gets null when the text is empty or the file is missing or unreadable, and one that does
   * not gets a null file. An IOException from getStyle also yields null.
   */
  private MarkerStyle getMarkerStyle(JComboBox styleCombo, String fileText) {
    MarkerStyleComboBoxModel.StyleChoice choice =
        (MarkerStyleComboBoxModel.StyleChoice) styleCombo.getSelectedItem();
    File file = null;
    if (choice.requiresFile()) {
      if (fileText != null && fileText.length() > 0) {
        file = new File(fileText);
        if (!file.exists() || !file.canRead()) {
          file = null;
        }
      }

      if (file == null) {
        return null;
      }
    }

    try {
      return choice.getStyle(file);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Renders the about dialog afresh on every call; after setVisible returns, it is disposed and
   * the field cleared, so aboutCloseButtonAction only ever acts on the dialog currently shown.
   */
  private void about() {
    SwingEngine swix = new SwingEngine(this);
    String aboutConfigName = text.get("gpx2map.gui.about.swix");

    try {
      aboutDialog = (JDialog) swix.render("us/lanrenix/gpx2map/gui/" + aboutConfigName);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.dialog"),
          text.get("gpx2map.gui.error.title"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    aboutDialog.setLocationRelativeTo(root);
    aboutDialog.setLocationByPlatform(true);
    aboutDialog.pack();
    aboutDialog.setVisible(true);

    aboutDialog.dispose();
    aboutDialog = null;
  }

  /**
   * Saves every non-static text component, combo box, toggle button (check boxes and radios) and
   * Color field of this class. Components are keyed by their component name and Colors by their
   * field name, since a Color has no name of its own; other field types are skipped. The generated
   * map source fields live in lists, so they are added separately, and the result replaces the
   * settings file.
   */
  private void saveSettings() {
    Field[] fields = Main.class.getDeclaredFields();

    Properties settings = new Properties();
    // Holds the field being read so a reflection failure can be reported with its name.
    String fieldName = null;
    try {
      for (Field field : fields) {
        if (Modifier.isStatic(field.getModifiers())) continue;

        fieldName = field.getName();
        Class<?> fieldClass = field.getType();
        String name;
        String value;

        if (JTextComponent.class.isAssignableFrom(fieldClass)) {
          JTextComponent textComp = (JTextComponent) field.get(this);
          name = textComp.getName();
          value = textComp.getText();
        } else if (JComboBox.class.isAssignableFrom(fieldClass)) {
          JComboBox comboBox = (JComboBox) field.get(this);
          name = comboBox.getName();
          // The item's toString is stored, which is exactly what setComboBoxSelection matches on
          // when loading.
          value = comboBox.getSelectedItem().toString();
        } else if (JToggleButton.class.isAssignableFrom(fieldClass)) {
          JToggleButton toggle = (JToggleButton) field.get(this);
          name = toggle.getName();
          value = Boolean.toString(toggle.isSelected());
        } else if (Color.class.isAssignableFrom(fieldClass)) {
          Color color = (Color) field.get(this);
          name = field.getName();
          value = color.getColorName();
        } else {
          continue;
        }

        settings.setProperty(name, value);
      }
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.field", fieldName),
          text.get("gpx2map.gui.error.title"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    for (JComboBox mapSourcePropCombo : mapSourcePropertyComboFields) {
      settings.setProperty(mapSourcePropCombo.getName(),
          mapSourcePropCombo.getSelectedItem().toString());
    }

    for (JTextField mapSourcePropText : mapSourcePropertyTextFields) {
      settings.setProperty(mapSourcePropText.getName(),
          mapSourcePropText.getText());
    }

    try {
      FileOutputStream out = new FileOutputStream(propertyFile);
      try {
        settings.storeToXML(out, "Gpx2Map configuration file");
        out.flush();
      } finally {
        out.close();
      }
    } catch (IOException e) {
      JOptionPane.showMessageDialog(root,
          text.get("gpx2map.gui.error.saveProperties", propertyFile),
          text.get("gpx2map.gui.error.title"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns false when there is no settings file; otherwise it applies the saved values and
   * rebuilds the map source rows. An unreadable file or a reflection problem becomes a
   * StartupException. Keys missing from the file are read as "", which clears plain text fields,
   * leaves combos unchanged and unchecks toggles.
   */
  private boolean loadSettings() throws StartupException {
    if (!propertyFile.exists()) {
      return false;
    }

    Properties settings = new Properties();
    try {
      FileInputStream in = new FileInputStream(propertyFile);
      try {
        settings.loadFromXML(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new StartupException(text.get("gpx2map.gui.error.loadProperties", propertyFile));
    }

    Field[] fields = Main.class.getDeclaredFields();

    String fieldName = null;
    try {
      for (Field field : fields) {
        if (Modifier.isStatic(field.getModifiers())) continue;

        fieldName = field.getName();
        Class<?> fieldClass = field.getType();
        if (JComponent.class.isAssignableFrom(fieldClass)) {
          JComponent component = (JComponent) field.get(this);
          String name = component.getName();
          // Components without a name were never saved under a key, so they are skipped.
          if (name == null) continue;

          String value = settings.getProperty(name, "");

          if (JFormattedTextField.class.isAssignableFrom(fieldClass)) {
            JFormattedTextField textField = (JFormattedTextField) field.get(this);
            if (value.length() == 0) continue;
            // The saved string is turned back into the field's current value type through its
            // String constructor, e.g. "51.5" becomes Double 51.5. This requires the field to
            // already hold a value, which showUserInterface ensures; text that does not parse
            // leaves the old value in place.
            Class<?> valueClass = textField.getValue().getClass();
            try {
              Constructor valueConst = valueClass.getConstructor(String.class);
              Object valueObj = valueConst.newInstance(value);
              textField.setValue(valueObj);
            } catch (NoSuchMethodException e) {
              throw new StartupException(text.get("gpx2map.gui.error.noConstructor",
                  valueClass.getName(), name));
            } catch (IllegalArgumentException e) {
              // quietly ignore formatting failures
            } catch (IllegalAccessException e) {
              throw new StartupException(text.get("gpx2map.gui.error.hiddenConstructor",
                  valueClass.getName()));
            } catch (InstantiationException e) {
              throw new StartupException(text.get("gpx2map.gui.error.abstractClass",
                  valueClass.getName()));
            } catch (InvocationTargetException e) {
              // quietly ignore formatting failures
            }
          } else if (JTextComponent.class.isAssignableFrom(fieldClass)) {
            JTextComponent textComp = (JTextComponent) field.get(this);
            textComp.setText(value);
          } else if (JComboBox.class.isAssignableFrom(fieldClass)) {
            JComboBox comboBox = (JComboBox) field.get(this);
            setComboBoxSelection(comboBox, value);
          } else if (JToggleButton.class.isAssignableFrom(fieldClass)) {
            JToggleButton toggle = (JToggleButton) field.get(this);
            Boolean selected = Boolean.valueOf(value);
            toggle.setSelected(selected.booleanValue());
          }
        } else if (Color.class.isAssignableFrom(fieldClass)) {
          String name = field.getName();
          // A missing Color key falls back to "Red"; a name Color.getColor cannot resolve keeps
          // the current field value.
          String value = settings.getProperty(name, "Red");
          Color color = Color.getColor(value);
          if (color != null) {
            field.set(this, color);
          }
        }
      }
    } catch (IllegalAccessException e) {
      throw new StartupException(text.get("gpx2map.gui.error.hiddenField", fieldName));
    }

    // Field order from getDeclaredFields is unspecified, so the rows for the possibly restored map
    // source are rebuilt only after all fields are set, and only then are the generated fields
    // filled from the file.
    updateMapSourceProperties();
    for (JComboBox mapSourcePropCombo : mapSourcePropertyComboFields) {
      String name = mapSourcePropCombo.getName();
      String value = settings.getProperty(name, "");
      setComboBoxSelection(mapSourcePropCombo, value);
    }

    for (JTextField mapSourcePropText : mapSourcePropertyTextFields) {
      String name = mapSourcePropText.getName();
      String value = settings.getProperty(name, "");
      mapSourcePropText.setText(value);
    }

    return true;
  }

  /**
   * Selects the first item whose toString equals the value; with no match the current selection is
   * kept.
   */
  private void setComboBoxSelection(JComboBox comboBox, String value) {
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      Object selection = comboBox.getItemAt(i);
      if (value.equals(selection.toString())) {
        comboBox.setSelectedItem(selection);
        break;
      }
    }
  }

  /**
   * An empty field means no current file, so the chooser opens without a preselected file.
   */
  private File getCurrentFile(JTextComponent fileField) {
    String prev = fileField.getText();
    if (prev == null || prev.length() == 0) {
      return null;
    }
    return new File(prev);
  }
}
