/*
 * Shows the latest log message in a single label by attaching a handler to a java.util.logging
 * logger. The handler keeps the last ten records in a list and posts each message to the label on
 * the Swing event thread. Panels come from create or createFramed, and the framed version detaches
 * the handler when its window closes; setLogger moves the handler from one logger to another.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class LoggerPanel extends JPanel {
	public class MyHandler extends Handler {	
		public void close() throws SecurityException {}
		public void flush() {}
		public synchronized void publish(LogRecord record) {
			logRecords.add(record);
			// Drops the oldest records so at most MAX_RECORDS remain; for example, the eleventh
			// publish removes the first record.
			while(logRecords.size()>MAX_RECORDS)
				logRecords.remove(0);
			final String message=record.getMessage();
			// the label is set on the event thread, whichever thread logs
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					label.setText(message);
				}
			});
		}
	}

	MyHandler handler=new MyHandler();
	Logger logger;
	JLabel label ;
	ArrayList logRecords;
	private static final int MAX_RECORDS = 10;
	
	private LoggerPanel(Logger logger){
		super(new BorderLayout());
		// Changes the shared tooltip manager for the whole application, not just for this panel.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		logRecords=new ArrayList(MAX_RECORDS);
		this.logger=logger;
		// The handler stays attached to the logger; setLogger moves it to the new one.
		this.logger.addHandler(getHandler());	
		// The dashes give the label a starting width before any message arrives.
		label=new JLabel("--------------------------------------------------");
		add(label,BorderLayout.CENTER);
	}
	public static LoggerPanel create(Logger logger){
		return new LoggerPanel(logger);
	}
	public static LoggerPanel createFramed(Logger logger){
		JFrame jframe=new JFrame("Logger");
		LoggerPanel result=new LoggerPanel(logger);
		jframe.setContentPane(result);
		jframe.setVisible(true);
		// pack after setVisible resizes the visible window to the panel's preferred size.
		jframe.pack();
		jframe.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jframe.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Detaches the handler so the logger stops updating a closed window's label.
				result.logger.removeHandler(result.handler);
			}
		});
		return result;
	}
	public Handler getHandler() {
		return handler;
	}
	public Logger getLogger() {
		return logger;
	}
	public void setLogger(Logger logger) {
		this.logger.removeHandler(handler);
		this.logger = logger;
		this.logger.addHandler(handler);
	}
	public static void main(String[] args) throws Exception{
		// Demo that logs a hundred messages to the root logger, a tenth of a second apart.
		LoggerPanel.createFramed(Logger.getLogger(""));
		for (int i = 0; i < 100; i++) {
			Logger.getLogger("").info("i="+i);
			Thread.sleep(100);
		}
	}

}
