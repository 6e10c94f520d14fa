/*
 * Stores the game's settings and mission progress in two record stores, each holding one record
 * that is rewritten whole on every save. SaveData packs static game fields into saveBuffer.
 * writeRecord then deletes the store, recreates it and adds that buffer as its only record.
 * LoadData reads the last record back through readRecord and unpacks it into the same fields. A
 * store that is empty or fails to read is deleted, and loading falls back to defaults.
 */
package com.renrolia.thiefrunner.resources;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SavedData
{	
	private static byte[] saveBuffer;
	public static final int SAVE_SYS			= 1 << 0;
	public static final int SAVE_REC		 	= 1 << 1;

	/**
	 * Reads four bytes at offset as one big-endian int; each byte is masked to 8 bits so a
	 * negative byte does not spread its sign bits.
	 */
	private static int readInt(byte[] data, int offset)
	{
		return 	(((char)data[0+offset]) << 24) 	& 0xFF000000 |
				(((char)data[1+offset]) << 16) 	& 0xFF0000   |
				(((char)data[2+offset]) << 8) 	& 0xFF00     |
				(((char)data[3+offset]))      	& 0xFF;
	}
	
	
	
	/**
	 * Shared by the helpers below, each of which opens and closes it within one call.
	 */
	private static RecordStore recordStore = null;

	/**
	 * Opens with create and closes before deleting, so a missing store is not an error. A
	 * RecordStoreException still counts as cleared, and only other failures return false.
	 */
	private static boolean clearRecordStore(String strRecordStore)
	{

		try
		{
			recordStore = null;

			recordStore = RecordStore.openRecordStore(strRecordStore, true);

			if(recordStore != null) {
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore(strRecordStore);
				recordStore = null;
			}

			return true;
		}
		catch(RecordStoreException e)
		{
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns the last record, or null when the store is missing, empty or unreadable; an empty or
	 * unreadable store is deleted.
	 */
	private static byte[] readRecord(String strRecordStore)
	{
		try
		{
			byte[] rms = null;
			recordStore = null;

			recordStore = RecordStore.openRecordStore(strRecordStore, false);

			int quantidade = recordStore.getNumRecords();

			if(quantidade == 0) {
				recordStore.closeRecordStore();
				clearRecordStore(strRecordStore);
				return null;
			}

			for(int i = 0; i < quantidade; i++) {
				rms = recordStore.getRecord(i + 1);
			}

			recordStore.closeRecordStore();
			return rms;
		}
		catch(Exception e)
		{
			try { recordStore.closeRecordStore(); } catch(Exception e2) {}
			clearRecordStore(strRecordStore);
			return null;
		}
	}

	/**
	 * Writes the first tamanho bytes of saveBuffer as the store's only record; if the free space
	 * is too small, the store is left recreated and empty.
	 */
	private static void writeRecord(String strRecordStore, int tamanho)
	{
		if(clearRecordStore(strRecordStore)) {
			recordStore = null;
			try {

				recordStore = RecordStore.openRecordStore(strRecordStore, true);

				if(tamanho > recordStore.getSizeAvailable()) {
					recordStore.closeRecordStore();
					return;
				}

				recordStore.addRecord(saveBuffer, 0, tamanho);

				recordStore.closeRecordStore();
			}
			catch(Exception e) {
				clearRecordStore(strRecordStore);
			}
		}
	}


	public static final int LOAD_SYS			= 1 << 0;
	public static final int LOAD_REC		 	= 1 << 1;

	public static void LoadData(int id)
	{
		if(id==LOAD_SYS) {
			byte[] save = readRecord("THRUS");
			if(save == null) {
				ResourcesManager.vibration = false;
				ResourcesManager.language  = -1;
				return;
			}


			// Byte 0 is 1 when vibration is on, and byte 1 is the language.
			ResourcesManager.vibration = (save[0]==1);
			ResourcesManager.language  = save[1];
		} else
			if(id==LOAD_REC) {
				byte save[] = readRecord("THRUR");
				if(save == null) {
					// With no record, nextMission is 1, so the loop below reads no slot from the
					// null buffer.
					Game.nextMission = 1;
				}
				else Game.nextMission = save[0];

				TRCanvas.progressInfo = new long[ResourcesManager.NUM_MISSIONS];
				for(int i=0;i<TRCanvas.progressInfo.length;i++)
					if(i < (Game.nextMission-1)) {
						// Finished mission i has an 8-byte slot at 1 + 8i, so mission index 2 uses
						// bytes 17 to 24; the low int is masked so its sign does not fill the high
						// half.
						TRCanvas.progressInfo[i] = readInt(save, 1+(i<<3));
						TRCanvas.progressInfo[i] <<= 32;
						TRCanvas.progressInfo[i] |= readInt(save, 1+(i<<3) + 4) & 0xFFFFFFFFL;
					}
					else
						TRCanvas.progressInfo[i] = 0;

			}
	}
	
	public static void SaveData(int id) {
		// Ids are compared with ==, so a combined SAVE_SYS | SAVE_REC value saves nothing.
		if(id==SAVE_SYS) {
			saveBuffer = new byte[8];
			try {
				saveBuffer[0] = (byte)((ResourcesManager.vibration ? 1 : 0));
				saveBuffer[1] = ResourcesManager.language;
				writeRecord("THRUS", 2);
			} catch(Exception e) {
				
			}
			saveBuffer = null;
		}
		else if(id==SAVE_REC) {
			// 73 bytes hold the mission byte plus nine 8-byte slots; only finished missions are
			// filled and the rest stay zero.
			saveBuffer = new byte[73];
			saveBuffer[0] = Game.nextMission;
			if(Game.nextMission>1) {
				for(int i=0;i<TRCanvas.progressInfo.length && i < (Game.nextMission-1);i++) {
					// Writes each long most significant byte first, the order LoadData reads back.
					for(int b=0;b<8;b++)
						saveBuffer[1+(i<<3)+b] = (byte)((TRCanvas.progressInfo[i] >> (56-(b<<3))) & 0xFF);		
				}
			}
			try {
				writeRecord("THRUR", saveBuffer.length);
			} catch(Exception e) {
				
			}
			saveBuffer = null;
		}
	}
}
