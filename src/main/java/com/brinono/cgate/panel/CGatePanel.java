/*
 * Swing window for C-Gate. The constructor builds a toolbar, File and Help menus, and a tabbed
 * pane. The pane's Networks tab shows a table backed by NetworkDataModel, while the Events and
 * Commands tabs each hold only a text label. run makes the window visible and then sleeps in
 * one-second steps forever, so a thread that runs it never returns.
 */
package com.brinono.cgate.panel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import unnamed.BuildInfo;

public class CGatePanel extends JFrame implements Runnable {
    private static final long serialVersionUID = -4088073435417053222L;

    public CGatePanel() {
        super("Brinono C-Gate");
        setSize(450,250);
        setLocation(200,200);
        // frame is set to this window so that the anonymous menu actions can use it as the parent
        // of their dialogs.
        frame = this;

        Container contentPane = getContentPane();

        // The icon is loaded from a file path relative to the working directory.
        ImageIcon icon = new ImageIcon("c-gate.gif", "C-Gate Logo");
        setIconImage(icon.getImage());

        JToolBar toolBar = new JToolBar();
        contentPane.add(toolBar, BorderLayout.NORTH);

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        menu.add(new JMenuItem(new AbstractAction("Exit") {
            private static final long serialVersionUID = 3936256132604590670L;

            @Override
			public void actionPerformed(ActionEvent ev) {
                JOptionPane.showConfirmDialog(frame, 
                    "Closing this window may shut down C-Gate.\n"+
                    "Select YES below to shutdown C-Gate, or\n"+
                    "select NO to leave C-Gate running.",
                    "C-Gate Exit",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            }
        }));
        menuBar.add(menu);

        menu = new JMenu("Help");
        menu.add(new JMenuItem(new AbstractAction("About C-Gate") {
            private static final long serialVersionUID = -3246508107134598234L;

            @Override
			public void actionPerformed(ActionEvent ev) {                
                // The version text comes from BuildInfo.getVersion each time the dialog opens.
                JOptionPane.showMessageDialog(frame, 
                    "Brinono C-Gate\n"+
                    "Version:\n"+
                    "     "+BuildInfo.getVersion(),
                    "Brinono C-Gate",                    
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }));
        menuBar.add(menu);

        setJMenuBar(menuBar);
        
        JTable table;

        // Creating the model starts its polling thread, so the table fills itself once the network
        // manager becomes available.
        NetworkDataModel networks = new NetworkDataModel();
        table = new JTable(networks);
        JScrollPane networkPane = new JScrollPane(table);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Networks", networkPane);
        tabbedPane.addTab("Events", new JLabel("Events in here"));
        tabbedPane.addTab("Commands", new JLabel("Commands in here"));

        contentPane.add(tabbedPane, BorderLayout.CENTER);
    }

    @Override
	public void run() {
        setVisible(true);
        // InterruptedException is swallowed, so interrupting this thread does not end the loop.
        for(;;) {
            try {
                Thread.sleep(1000);
            } 
            catch (InterruptedException ex) { }
        }
    }

    //////////////////////////////////////////
    public JFrame frame;
    public JLayeredPane desktop;
    //////////////////////////////////////////
}
