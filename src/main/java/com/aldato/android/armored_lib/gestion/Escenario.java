package com.aldato.android.armored_lib.gestion;

import com.aldato.android.armored_lib.recursos.GameTables;

import java.io.Serializable;
import java.util.ArrayList;

public class Escenario  implements GameTables, Serializable{

		/**
		 * Changing this number makes previously serialized Escenario files unreadable.
		 */
		private static final long serialVersionUID = 1L;
	
		public String mNombreFicheroEscenario;
		
		public ArrayList mAL_MisionesConvoy; ///Array con los ArrayLists de Convoys
	
		private String mAutor;
		
		private String mNombre ;
		
		public short[] mContador_VehiculosTipo; //numero de vehiculos por tipo de vehiculo
		
}
