/*
 * Keeps one integer score in the record store "ddzmoney" as the decimal text of the number in
 * record 1. The constructor opens the store, creating it if needed; saveValue writes the text,
 * loadValue parses it back, and closeStore closes it.
 */
import javax.microedition.rms.RecordStore;

public final class MoneyStore {
    private RecordStore store = null;

    public MoneyStore() {
        try {
            store = RecordStore.openRecordStore("ddzmoney", true);
        }catch (Exception e) {
            System.out.println("openRecord err!");
            e.printStackTrace();
        }
    }
    public final void saveValue( int nScore )
    {
        // 存储积分到记录库
        String szScore = String.valueOf( nScore );
        byte[] abScore = szScore.getBytes();
        byte[] abRmsVal = null;
        try
        {
            // A failed read, including when there is no record 1 yet, routes to addRecord; in a
            // new store the first record added gets id 1, which later reads and writes use.
            abRmsVal = store.getRecord( 1 );
        }
        catch( Exception e )
        {
            abRmsVal = null;
        }
        if ( abRmsVal == null )
        {
            try
            {
                store.addRecord( abScore, 0, abScore.length );
            }
            catch( Exception e )
            {
                System.out.println( "addRecord error" );
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                // Overwrites record 1; any failure here leaves the old value with no message.
                store.setRecord( 1, abScore, 0, abScore.length );
            }
            catch( Exception e )
            {
                
            }
        }
    }

    public final int loadValue()
    {
        String szValue = "";
        byte[] byteVal = null;
        try
        {
            byteVal = store.getRecord( 1 );
        }
        catch( Exception e )
        { //无记录
            // Also reached when the store failed to open, since getRecord on a null store throws.
            return 0;
        }
        // Rebuilds the text one byte at a time as digits, and a '-' restarts it: "-25" gives "-",
        // "-2", "-25" and then -25.
        for( int i = 0; i < byteVal.length; ++i )
        {
            if( byteVal[i] == '-' )
            {
                szValue = "-";
            }
            else
            {
                szValue = szValue + String.valueOf( (byteVal[i]-48) );
            }
        }
        return Integer.valueOf( szValue );
    }

    
    public final void closeStore() {
        try {
            store.closeRecordStore();
        }catch (Exception ex) {
        }
    }

}
