package com.melrabex.j2me.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/*
 * This class is used to save data in Record Store and to read it back.
 */
public final class RmsDataStore{
        private String      storeName;
        private RecordStore recordStore;
        private String      lastName = ""; // name of the last inserted entry
        public String[]     names = {"WE", "ARE", "CCC", "DDD", "EEE" };
        public int[]        scores = {0, 0, 0, 0, 0 };
        public int level;
        public boolean soundOn;
        
        public RmsDataStore (String storeName) {
                this.storeName = storeName;
        }

        /*
         * This methods use ByteArrayOutputStream and DataOutputStream to write data into Record Store 
         */ 
        public final void save () {
                ByteArrayOutputStream baos = null;
                DataOutputStream dos = null;
                try {
                        // The record layout is: level as int, soundOn as boolean, then one UTF
                        // name and one int score for each entry in array order. load reads the
                        // fields back in exactly this order, so any change here must be mirrored
                        // there.
                        recordStore = RecordStore.openRecordStore (storeName, true);
                        baos = new ByteArrayOutputStream ();
                        dos = new DataOutputStream (baos);
                        dos.writeInt( level);
                        dos.writeBoolean( soundOn);
                          /* Loop to save Names and Scores in the Recordstore */
                        for (int i = 0, len = names.length; i < len; i++) {
                                dos.writeUTF( names[i]);
                                dos.writeInt( scores[i]);
                        }

                        // The first record added to a new store gets ID 1. Every later save
                        // therefore overwrites that same record, and the store never holds more
                        // than one.
                        if (recordStore.getNumRecords () > 0)
                                recordStore.setRecord (1, baos.toByteArray (), 0, baos.size ());
                        else
                                recordStore.addRecord (baos.toByteArray (), 0, baos.size ());
                } catch (Exception e) {
                        System.out.println ("Error in writing data " + e);
                } finally {
                        try {
                          /* If RecordStore is not empty close the Output Streams */ 
                                if (recordStore.getNumRecords () != 0) {
                                          baos.close ();
                                          dos.close ();
                                }
                                recordStore.closeRecordStore ();
                        } catch (Exception e) {
                                System.out
                                  .println ("Exception while closing record after writing " + e);
                        }
                }

        }

        /* This methods use ByteArrayInputStream and DataInputStream to load data from RecordStore */
        public final void load () {
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                try {
                         /* open the record Store */
                        recordStore = RecordStore.openRecordStore (storeName, true);
                        // A new or empty store resets the table to the default entries. level and
                        // soundOn keep their current values.
                        if (recordStore.getNumRecords () == 0) {
                                names = new String[]{"WE", "ARE", "CCC", "DDD", "EEE" };
                                scores = new int[]{0, 0, 0, 0, 0 };

                        } else {
                                byte[] buffer = recordStore.getRecord (1);
                                bais = new ByteArrayInputStream (buffer);
                                dis = new DataInputStream (bais);
                                level = dis.readInt();
                                soundOn = dis.readBoolean();
                                        /* Loop to read Names and Scores in the Recordstore */
                                for (int i = 0, len = names.length; i < len; i++) {
                                        names[i] = dis.readUTF ();
                                        scores[i] = dis.readInt();
                                }
                        }
                } catch (RecordStoreNotFoundException e) {
                        /* no store yet: nothing to load */
                } catch (Exception e) {
                        System.out.println ("Exception While reading   RMS " + e);
                } finally {
                        try {
                        	 /* If RecordStore is not empty close the Input Streams */
                                if (recordStore.getNumRecords () != 0) {
                                        bais.close ();
                                        dis.close ();
                                        bais =null;
                                        dis =null;
                                        System.gc();
                                }
                                recordStore.closeRecordStore ();
                        } catch (Exception e) {
                                System.out.println ("Error in closing Rms while reading   " 
                                                    + e);
                        }

                }
        }
        /*
         * This Methods is game specific returns the Index where name and score need to be inserted in rms
         */
        public final int findInsertIndex (int score) {    
        	 /* First index whose score is lower than the given one */
                for (int i = 0, len = scores.length; i < len; i++)
                        if (score > scores[i])
                                return i;
                return -1;
        }
        
        
        /*
         * Inserts a name and score at the given index, shifts the lower entries down and saves
         */
        public final void insertEntry (int index, int score, String name) {
                lastName = name;
         /* length -1.. to where the entry needs to be inserted */
                for (int i = scores.length-1; i > index; i--) {
                        scores[i] = scores[i-1];
                        names[i] = names[i-1];
                }
                scores[index] = score;
                names[index] = lastName;
                // Every insert rewrites the whole record right away.
                save();
        }
}
