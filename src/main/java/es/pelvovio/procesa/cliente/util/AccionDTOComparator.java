/*
 * Sorts AccionDTO values ascending by ordenEjecucion; a null order on either side throws
 * NullPointerException.
 */
package es.pelvovio.procesa.cliente.util;

import es.pelvovio.procesa.vo.AccionDTO;

import java.util.Comparator;

public class AccionDTOComparator implements Comparator<AccionDTO> {

	public int compare(AccionDTO accion1, AccionDTO accion2) {
		return accion1.getOrdenEjecucion().compareTo(accion2.getOrdenEjecucion());
	}	
	
}
