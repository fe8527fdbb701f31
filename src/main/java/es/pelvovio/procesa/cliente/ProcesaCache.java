/*
 * Keeps process DTOs in a static concurrent map keyed by process code, shared by all callers in
 * the JVM; caching a code again replaces the earlier entry, and unknown codes give null or false.
 */
package es.pelvovio.procesa.cliente;

import es.pelvovio.procesa.vo.ProcesoDTO;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ProcesaCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private static ConcurrentMap<String, ProcesoDTO> cache = new ConcurrentHashMap<String, ProcesoDTO>();

    public static String cachearProceso(final ProcesoDTO proceso) {
    	// The key comes from the DTO itself; ConcurrentHashMap rejects null keys, so a DTO without
    	// a code throws NullPointerException.
    	cache.put(proceso.getCodigo(), proceso);
        return proceso.getCodigo();
    }
    
    public static ProcesoDTO getProcesoCache(String codProceso) {
        return cache.get(codProceso);
    }

    public static Boolean contieneProceso(String codProceso) {
        return cache.containsKey(codProceso);
    }
    
}
