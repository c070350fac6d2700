/*
 * Shows a small fixed-size window that reports update progress and then either relaunches an
 * application or waits for the user to confirm. The constructor reads the product name, UI mode
 * and launch-on-exit file from the properties file supplied by Updater, builds the components and
 * shows the window centred on screen. Callers then advance the bar with setBar, whose steps are
 * scaled against the total passed to the constructor, and end with setFinished. setFinished exits
 * the process on every path except a visible, non-whisper window, where the OK button does the
 * exit.
 */
package melveRa.updater;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class UpdaterDlg extends JFrame {
	private JButton _okBtn ;
	private JLabel _label ;
	
	public JProgressBar _progressBar ;
	/**
	 * Total step count; setBar counts are turned into a percentage of this value.
	 */
	public int _size ; 
	public boolean _isAuto=false; 	
	public String _exe ;
	/**
	 * Set by setFinished; decides whether closing the window exits the process or only hides it.
	 */
	boolean _finished=false ;
	private int _countBar=0 ;
	public final static String PROPERTIES_FILE_MAC = "CmapTools - Check for Updates.app/Contents/Resources/product.app.pu.properties";	
	public final static String APP_NAME = "powerupdate.app.product.name";
    public final static String APP_MODE = "powerupdate.app.ui.mode";
    public static final String APP_EXE = "powerupdate.app.launch.on.exit.file";
    public static final String TITLE_UPDATING = "Updating";
    public static final String OK_BUTTON = "OK" ; 
    public static final String _modeAuto = "WHISPER";
    
	public UpdaterDlg(int size) {	
		System.out.println("");
		_size= size ;		
		try {
			Properties prop = new Properties();
			FileInputStream in = new FileInputStream(Updater.getPropertiesFile());
			prop.load (in);
            in.close ();
            String name = prop.getProperty(APP_NAME);
            String mode = prop.getProperty(APP_MODE);
            _exe   = prop.getProperty(APP_EXE);
            // Keeps only the last path segment, after the final slash if there is one, else after
            // the final backslash; "apps/Tool.app" gives "Tool.app", and with no separator
            // lastIndexOf returns -1 so the whole string is kept.
            if (_exe != null){
	            if (_exe.indexOf("/")!=-1 )
	            	_exe = _exe.substring(_exe.lastIndexOf("/") + 1 ,_exe.length());		
	            else _exe = _exe.substring(_exe.lastIndexOf("\\") + 1 ,_exe.length());		
            }//if
            
            // collapse each six-character backslash sequence into a space
            while ( name.indexOf("\\")!=-1){            	
            	String begin = name.substring(0,name.indexOf("\\"));
            	String end   = name.substring(name.indexOf("\\")+6,name.length());
            	name = begin +" "+end;            	
            }//while
            setTitle(" " + TITLE_UPDATING + " " + name);             
            // Only the exact mode value WHISPER turns on automatic relaunch; any other value
            // leaves the window waiting for OK.
            if (mode.equals(_modeAuto)) _isAuto = true;
		} catch (Exception ex) {	
			ex.printStackTrace();
		}

	
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); 
		this.addWindowListener(new WindowAdapter() {
			// Before the update finishes, closing just hides the window; setFinished later sees it
			// is not showing and exits on its own.
			public void windowClosing(WindowEvent e) {
				if (_finished) System.exit(0); 
				else	UpdaterDlg.this.hide(); 
			}
		});
		getContentPane().setBackground(Color.WHITE);		
		setComponents();		
		setResizable(false);	
		setSize(400,230);	
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);	        
		show();
	}//constructor
	
		
	
	public void setComponents() {
		URL imageUrl = Updater.class.getResource("images/cmaptools.gif");
		ImageIcon icon = new ImageIcon(imageUrl);
		Image img = icon.getImage();		
		setIconImage(img); 
		getContentPane().setLayout(new GridBagLayout());
		

			_okBtn = new JButton(OK_BUTTON);
			_okBtn.setFont(new Font("Tahoma",Font.BOLD, 11));
			  _okBtn.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) { 			    
			    System.exit(0); } });
					    
						
			_label = new JLabel ("Please wait ...");
			_label.setForeground(new Color(0,63,125)); 
			_label.setFont(new Font("Tahoma",Font.BOLD, 13));
			
			// One constraints object is reused for every row, so each add inherits earlier
			// settings such as insets and weights unless they are overwritten.
			GridBagConstraints c = new GridBagConstraints();
			 URL im = Updater.class.getResource("images/logo.jpg");
			 icon = new ImageIcon(im);
			 JLabel label= new JLabel(icon);
			 c.gridx = 0;
	         c.gridy = 0;	     
	         c.insets = new Insets(10,0,0,0);
	         getContentPane().add(label, c);      			
			
			 c.gridx = 0;
		     c.gridy = 1;
		     c.weightx = 0.0;
		     c.weighty = 0.0;
		     c.anchor = GridBagConstraints.CENTER;
		     c.insets = new Insets(5, 0, 0, 0);
		     getContentPane().add(_label, c);

			
			c.insets = new Insets (10,80,13,80);		
			_progressBar = new JProgressBar(0,100);			
			_progressBar.setForeground(new Color(0,70,141));
            _progressBar.setVisible(true);
            _progressBar.setValue(0);

			_progressBar.setStringPainted(true);
			_progressBar.setPreferredSize(new Dimension(10,100));
		    c.fill = GridBagConstraints.HORIZONTAL;
		    c.weightx = 1.0;
		    // The rows used are 0, 1, 3 and 4; the bar's vertical weight gives it the spare height
		    // while the other rows keep 0.
		    c.weighty = 1;
		    c.gridy = 3;
		    getContentPane().add(_progressBar, c);    			
		
			// The OK button, hidden until the update completes
		    c.fill = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 4;				
			_okBtn.setVisible(false);
			c.insets = new Insets (10,13,13,13);
			getContentPane().add(_okBtn, c);    											
	}//setComponent

	
	
	
			
	public int getPorcent(int countBar){
		// Multiplies before dividing so that integer truncation happens after scaling: with _size
		// 800 and countBar 200 the result is 20000 / 800 = 25, while 3 steps give 300 / 800 = 0.
		return countBar*100 / _size ; 
	}//getPorcent
	
	
	public void setFinished(){
		_finished=true;
		// Forces the bar to its maximum of 100, however many steps were counted.
		_progressBar.setValue(_progressBar.getMaximum());		    					
		
		if (_isAuto) { //WHISPER MODE			
			try {				
				File f = new File(_exe);
				String _exeresult  = f.getAbsolutePath();
				// A .app bundle that exists is launched through its inner binary, so "Tool.app"
				// becomes "Tool.app/Contents/MacOS/Tool"; otherwise the absolute path of _exe is
				// run.
				if (f.exists() && _exe.endsWith(".app")) _exeresult = _exe + "/Contents/MacOS/" + _exe.substring (0 , _exe.indexOf(".app"));
				Runtime.getRuntime().exec(_exeresult);				
				System.exit(0);
			}catch(Exception ex){
				ex.printStackTrace();
				System.exit(0);
			}
		}else {
			if (!this.isShowing()) System.exit(0);
			_label.setText("Update completed");
			_okBtn.setVisible(true);
		}//else 
	}//setfinished
	
	public void setBar(){
		_countBar++;
		_progressBar.setValue(getPorcent(_countBar)); 
	}//setBar	
	
	public void setBar(int count){
		// Adds several steps at once; the percentage comes from the running total, not from count
		// alone.
		_countBar += count;
		_progressBar.setValue(getPorcent(_countBar)); 
	}//setBar	
	
	/**
	 * Drives the window through 800 single steps, using an empty busy loop as the delay, then
	 * finishes it.
	 */
	public static void main(String[] args) {
		int size = 800 ;
		UpdaterDlg dlg = new UpdaterDlg(size);
		for (int i=0;i<size;i++){
			for (int j=0;j<10000000;j++){}
			dlg.setBar();
		}
		dlg.setFinished();
	}//main

	
	
	
	
}//class
