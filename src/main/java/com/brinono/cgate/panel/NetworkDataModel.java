/*
 * Table model that lists C-Bus networks in three columns: name, interface state and the
 * restartRequired flag. The constructor starts a background thread. Once a second, that thread
 * looks for the handler registered as cbus. Once it finds it, the thread copies the manager's
 * networks Vector reference into netList and fires a full table refresh. getRowCount and
 * getValueAt read netList directly.
 */
package com.brinono.cgate.panel;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import unnamed.HandlerRegistry;
import unnamed.CBusNetworkManager;

public class NetworkDataModel extends AbstractTableModel implements Runnable {
    private static final long serialVersionUID = -885572463467834069L;
    public final int columnCount = 3;
    public String [] headers = { "Network", "Interface State", "C-Bus State" };

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
	public String getColumnName(int column) {
        // column must be 0 to 2, or the array lookup throws.
        return headers[column];
    }

    public NetworkDataModel() {
        Thread t = new Thread(this, "NetworkDataModel");
        t.start();
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
	public int getRowCount() { 
        // netList stays null until the polling thread first finds the manager, so the table shows
        // no rows before then.
        if(netList!= null)
            return netList.size(); 
	    return 0;        
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
	public int getColumnCount() { 
	    return columnCount;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
	public Object getValueAt(int row, int col) {
	    switch(col) {
	            case 0:
	                    return ((CBusNetwork)netList.get(row)).name;
	            case 1:
	                    return ((CBusNetwork)netList.get(row)).interfaceState;
	            case 2:
	                    // The third column, headed C-Bus State, shows the restartRequired field.
	                    return ((CBusNetwork)netList.get(row)).restartRequired;            
	    }
	    throw new IllegalArgumentException();
    }

    @Override
	public void run() {
        CBusNetworkManager nm = null;
        for(;;) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) { }        

            // The lookup repeats every second until the handler is registered, and after that the
            // found reference is kept.
            if(nm == null)
                nm = (CBusNetworkManager) HandlerRegistry.findHandler("cbus");
    
            if(nm != null) {
                // The manager's own Vector is shared rather than copied, so later changes to it
                // appear on the next refresh.
                netList = nm.networks;
                if(netList != null)
                    fireTableDataChanged();
            }
        }
    }

    //////////////////////////////////////////
    public Vector netList;
    //////////////////////////////////////////
}
