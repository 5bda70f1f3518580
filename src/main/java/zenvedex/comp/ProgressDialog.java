package zenvedex.comp;

import zenvedex.GuiUt;
import zenvedex.concurrent.Semaphore;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAImageResource;
import zenvedex.resource.DBAResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal progress dialog with a cancel button; cancel and window close both ask for confirmation
 * and then release the shared semaphore.
 */
public class ProgressDialog extends JDialog{

   /** The serial version UID */
   private static final long serialVersionUID = -9075116372222845715L;

   /** Resource Bundle */
   protected DBAResourceBundle res = new DBAResourceBundle(
                                     "dbautproperties.zenvedex.Res",
                                     LocaleManager.getLocale());

   /** The JProgressBar */
   private JProgressBar pb = new JProgressBar();

   /** The cancel button */
   private DbaButton cancelButton = new DbaButton(
                        new Dimension(80, 20),
                        res.getString("Cancel"), 'C', 
                        DBAImageResource.getResource(getClass(),"/dbautimages/cancel.gif"),
                        new ReflectionAction(this, "cancelButtonActionPerformed"));

   /** Parent dialog */
   private Dialog parentDialog = null;

   /** Max value of JProgressBar */
   private int pbMaxValue = 100;

   /** Min value of JProgressBar */
   private int pbMinValue = 0;

   /** if the JProgressBar has to be painted characters */
   private boolean stringPainted = true;

   /** The ProcessBar isCanceling */
   private boolean isCanceling = false;

   /** The user canceled the processBar */
   private boolean isUserCanceled = false;

   /** The window close listener */
   protected WindowAdapter closeListener = null;

   /**
    * Constructor
    *
    * @param, parentDialog JDialog
    * @param, title        String
    */
   public ProgressDialog(JDialog parentDialog, String title) {
      // Modal, so show blocks the calling thread until the dialog is hidden.
      super(parentDialog, title, true);
      this.parentDialog = parentDialog;
      init();
      // pack runs after init and replaces the 300 by 200 size set there with the preferred size of
      // the content; the dialog is centred on that packed size.
      pack();
      GuiUt.setCenterLocation(parentDialog, this);
   }

   /**
    * Initialization
    */
   private void init() {

      // no operation
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

      closeListener = new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancelButtonActionPerformed(null);
         }
      };
      addWindowListener( closeListener );
      setSize(new Dimension(300,200));
      setResizable(false);

      // Progress dialog
      // Containers
      Container contentPanel = getContentPane();
      JPanel pbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // Progress bar
      pb.setPreferredSize( new Dimension( 200, 20 ) );
      // Minimum, maximum and string painting start from these fields; the setters below change
      // the bar as well.
      pb.setStringPainted(stringPainted);
      pb.setMinimum(pbMinValue);
      pb.setMaximum(pbMaxValue);

      // Progress bar and cancel button
      pbPanel.add( pb );
      pbPanel.add( cancelButton );

      contentPanel.add( pbPanel, BorderLayout.SOUTH );
   }


   /**
    * This method updates value of the JProgressBar by passing value.
    * 
    * @param, newValue int
    */
   public void setProgressBarValue(final int newValue) {

      // Safe to call from a worker thread, because the bar is updated on the event dispatch
      // thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            pb.setValue(newValue);
            pb.repaint();
         }
      });
   }

   /**
    * This method sets the max value of the JProgressBar
    *
    * @param, pbMaxValue max value of jProgressBar
    */
   public void setProgressBarMaxValue(int pbMaxValue) {
      this.pbMaxValue = pbMaxValue;
      pb.setMaximum(pbMaxValue);
   }

   /**
    * This method sets the min value of the JProgressBar
    *
    * @param, pbMinValue min value of jProgressBar
    */
   public void setProgressBarMinValue(int pbMinValue) {
      this.pbMinValue = pbMinValue;
      pb.setMinimum(pbMinValue);
   }

   /**
    * This method sets the progressBarStringPainted of the JProgressBar
    *
    * @param, progressBarStringPainted true jProgressBar has to be painted 
    *                                  characters
    */
   public void setStringPainted(boolean progressBarStringPainted) {
      this.stringPainted = progressBarStringPainted;
      pb.setStringPainted(progressBarStringPainted);
   }

   /**
    * @param, e ActionEvent
    */
   public void cancelButtonActionPerformed(ActionEvent e) {
      // isCanceling stays true even when the user declines; it is reset only through
      // setIsCanceling.
      isCanceling = true;

      // check if user wants to cancel loading really
      int rc = GuiUt.showOptionDlg(
                parentDialog,
                res.getString("Warning"), 
                res.getString("Do_You_Want_To_Cancel_Really_QuestionMark"));

      if ( rc == JOptionPane.OK_OPTION ) {
         // IsUserCanceled
         isUserCanceled = true;
      } else {
         isUserCanceled = false;
      }
       
      // The waiter is released whichever answer was given, so it must check isUserCanceled.
      sem.semaphoreNotify();
   }


   /**
    * @return true if the processBar isCanceling otherwise false is returned.
    */
    public boolean isCanceling() {
       return isCanceling;
    }

    /**
     * Set isCanceling state.
     *
     * @param isCanceling the isCanceling to set
     */
    public void setIsCanceling(boolean isCanceling) {
        this.isCanceling = isCanceling;
    }

    /**
     * @return true if user canceled the dialog otherwise false is returned.
     */
    public boolean isUserCanceled() {
        return isUserCanceled;
    }

    /**
     * Shared by all instances, so one dialog's cancel notifies any thread waiting on it.
     */
    public static final Semaphore sem = new Semaphore(); 
}
