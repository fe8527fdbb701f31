/*
 * Remote contract that fetches process and script DTOs by code over RMI.
 */
package es.pelvovio.procesa.cliente;

import es.pelvovio.procesa.vo.ProcesoDTO;
import es.pelvovio.procesa.vo.ScriptDTO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ProcesaRemoteApi extends Remote {

	public static final String PARAM_COD_PROCESO = "codProceso";
		
	/**
	 * Callers pass a null hash for a first fetch, or the cached hash and keep their cached copy
	 * when the result has no code.
	 */
	ProcesoDTO getProceso(String codProceso, String hash) throws RemoteException;
	
	ScriptDTO getScript(String codScript) throws RemoteException;

}
