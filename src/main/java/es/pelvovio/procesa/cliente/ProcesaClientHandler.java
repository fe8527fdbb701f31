package es.pelvovio.procesa.cliente;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteFactory;
import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.motorformularios.cliente.excepciones.ExceptionErrorConexion;
import es.pelvovio.motorformularios.cliente.vo.Response;
import es.pelvovio.motorformularios.cliente.vo.TreeData;
import es.pelvovio.procesa.cliente.scripts.ScriptsCliente;
import es.pelvovio.procesa.vo.ProcesoDTO;
import es.pelvovio.procesa.vo.ScriptDTO;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.XFireRuntimeException;

/**
 * The handler is serializable, but the remote stub is transient. After deserialization it is
 * looked up again on first use through getRemoteAPI.
 */
public class ProcesaClientHandler implements Serializable{

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(ProcesaClientHandler.class);

	private final String clientId;
	
	private MotorFormularioClienteHandler formulaHandler;	

	private ProcesaClientFactory procesaClientFactory;
	
	private String codProceso;
	
	private String html;

	private transient ProcesaRemoteApi remoteAPI;
	
	private Object workSpace;
	

	ProcesaClientHandler(String idHandler, MotorFormularioClienteHandler fHandler, ProcesaClientFactory factory) throws ExceptionErrorConexion {
		remoteAPI = factory.getRemoteAPI();
		this.formulaHandler = fHandler;
		this.clientId = idHandler;
		this.procesaClientFactory = factory;
	}
	
	/**
	 * Leaves the form handler and the factory null. getFormulaHandler can create the former later,
	 * but remote calls need the factory.
	 */
	public ProcesaClientHandler(){
        this.clientId = null;
    }

	private ProcesaRemoteApi getRemoteAPI() throws ExceptionErrorConexion {
		// Null after construction without a stub or after deserialization. The lookup is repeated
		// once and then reused.
		if (remoteAPI == null) {
			remoteAPI = procesaClientFactory.getRemoteAPI();
		}
		return remoteAPI;
	}
	
    /**
     * Función que lanza nuestro proceso tramitador.
     * 1º Recuperamos el proceso tramitador.
     */
	public synchronized void execute(Map requestParameter) {
		try {

			final ProcesoDTO proceso = getProceso();
			// An empty process means it could not be retrieved: no event runs and html is kept.
			if (proceso.getCodigo() == null) {
				log.error("No se ha podido recuperar el proceso " + codProceso + ". No se ejecuta ningun script.");
				return;
			}
			
			// The first call, when no form code is set yet, fires "execute". Later calls pick the
			// event from the form state in this order, so refresh wins over finished. If nothing
			// matches, no script runs but html is still updated.
			if (formulaHandler.getCodFormulario() == null) {
				formulaHandler.setCodFormulario(proceso.getCodFormulario());
				ScriptsCliente.getInstance().procesarEvento("execute", proceso, formulaHandler, workSpace);
			} else if (formulaHandler.getEstado().equals(Response.ESTADO.FORMULARIO_REFRESH)) {
				ScriptsCliente.getInstance().procesarEvento("refresh", proceso, formulaHandler, workSpace);
			} else if (formulaHandler.getEstado().equals(Response.ESTADO.FORMULARIO_TERMINADO)) {
				ScriptsCliente.getInstance().procesarEvento("process", proceso, formulaHandler, workSpace);
			} else if (formulaHandler.isValidar()) {
				ScriptsCliente.getInstance().procesarEvento("validate", proceso, formulaHandler, workSpace);
			}
			
			// Only reached when the process was retrieved and no XFireRuntimeException was thrown.
			// Otherwise html keeps its previous value.
			html = formulaHandler.getHtml();
            
		} catch (XFireRuntimeException e) {
			// Esta excepción significa que la plataforma formul@ no esta desplegada o su url apunta a un servidor incorrecto.
			log.error("La Plataforma Formul@ no esta correctamente configurada. Excepcion remota al invocar al WS " + e);
		}
		
	}
	
	public MotorFormularioClienteHandler getFormulaHandler() {
	    if(formulaHandler == null){
	        try {
                formulaHandler = MotorFormularioClienteFactory.getIntance().newInstance();
            } catch (ExceptionErrorConexion e) {
                log.error("Error al recuperar el manejador de formularios. Error de Conexion: " + e.getMessage());
            }
        }
		return formulaHandler;
	}
	
	/**
	 * Establece el codigo de nuestro proceso
	 * @param codProceso
	 */
	public void setCodProcesa(String codProceso){
	    this.codProceso = codProceso;
	}

	/**
	 * Metodo que obtiene nuestro proceso tramitador
	 * @return proceso tramitador
	 */
	public ProcesoDTO getProceso() {

		long time = System.currentTimeMillis();
		try {
			ProcesoDTO procesoCache = ProcesaCache.getProcesoCache(codProceso);
			// On a cache miss a null hash is sent and the full process is stored.
			if(procesoCache == null){
				ProcesoDTO procesoServer = getRemoteAPI().getProceso(codProceso, null);
				ProcesaCache.cachearProceso(procesoServer);
				return procesoServer;
			}else{
				// The cached hash lets the server answer with an empty DTO, meaning a null code,
				// when the cached copy is still current.
				ProcesoDTO procesoServer = getRemoteAPI().getProceso(codProceso, procesoCache.getHash());

				if(procesoServer.getCodigo() == null){
					return procesoCache;
				}else{
					ProcesaCache.cachearProceso(procesoServer);
					return procesoServer;					
				}
			}
		} catch (RemoteException e) {
			log.error("No se pueden recuperar el proceso solicitado." + e);
			e.printStackTrace();
			return new ProcesoDTO();
		} catch (XFireRuntimeException e) {
			log.error("Hay problemas en la conexión con Procesa. " + e.getMessage());
			return new ProcesoDTO();
		} catch (ExceptionErrorConexion e) {
			log.error("Excepcion remota " + e);
			return new ProcesoDTO();
		}
		finally {
			// Elapsed time is logged on success and on failure alike.
			long fin = System.currentTimeMillis();
			log.info("Proceso obtenido ms :" + (fin - time));
		}
	}

    /**
     * Ejecuta un script groovy cuyo codigo sea 'codScript' en el ambito local del cliente
     *
     * @param codScript
     * @return true -> el codScript se ha ejecutado correctamente. false -> el scripts no se ha ejecutado
     */
    public boolean ejecutar(String codScript, Object workspace){
        boolean ejecutado = false;
        try {
            ScriptDTO scriptDTO = getScript(codScript);
            // An empty DTO from getScript marks a script that could not be retrieved. It is
            // reported as not executed.
            if(scriptDTO.getCodigo() == null){
                return ejecutado;
            }

            ejecutado = ScriptsCliente.getInstance().ejecutarScript(scriptDTO, formulaHandler, workspace);
        } catch(Exception e) {
            log.error("El script groovy con codigo de script "+ codScript +" no ha podido ser ejecutado.");
        }
        return ejecutado;
    }

    /**
     * Recupera el groovyScript con código codScript de la API remota
     * @param codScript
     * @return el script, o un ScriptDTO vacío si no se ha podido recuperar
     */
    public ScriptDTO getScript(String codScript) {
        long time = System.currentTimeMillis();
        try {
            return getRemoteAPI().getScript(codScript);
        } catch (RemoteException e) {
            log.error("No se pueden recuperar el script solicitado con codigo de script" + codScript + "." + e);
            return new ScriptDTO();
        } catch (ExceptionErrorConexion e) {
            log.error("No se pueden recuperar el script solicitado con codigo de script" + codScript + "." + e);
            return new ScriptDTO();
        } finally {
            long fin = System.currentTimeMillis();
            log.info("Script obtenido ms :" + (fin - time));
        }
    }

	public void addVariables(Map<String, String> variables) {
		// These delegates use the field directly and do not create the form handler the way
		// getFormulaHandler does.
		formulaHandler.addVariables(variables);
	}
	
	public void addVariable(String key, String value) {
		formulaHandler.addVariable(key, value);
	}
	
	/**
	 * Añade las variables de presentación.
	 * @param variables
	 */
	public void addVariablesPresentacion(Map<String, Object> variables){
		formulaHandler.addVariablesPresentacion(variables);
	}
	
	/**
	 * Añade variables de presentación.
	 * @param key
	 * @param value
	 */
	public void addVariablePresentacion(String key, Object value){
		formulaHandler.addVariablePresentacion(key, value);
	}
	
	/**
	 * Añade variables de presentación.
	 * @param key
	 * @param value
	 */
	public void addVariablePresentacionLista(String key, Map<String, String> value){
		formulaHandler.addVariablePresentacionLista(key, value);
	}
	
	public TreeData getTreeDataValues() {
		return formulaHandler.getTreeDataValues();
	}

	public void addTreeDataValues(TreeData treeData) {
		formulaHandler.addTreeDataValues(treeData);
	}


	public void setWorkSpace(Object workSpace) {
		this.workSpace = workSpace;
	}
	
	/**
	 * Funcion que devuelve el html con formato 'layout',
	 * generado por la plataforma formul@
	 * @return html con formato 'layout'
	 */
	public String getHtml() {
		return html;
	}

}
