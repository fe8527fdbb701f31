/*
 * Stand-in del servidor de Procesa: no es el servidor real, sino uno pequeño que publica
 * ProcesaRemoteApi por RMI y lee los procesos y scripts de una carpeta de datos.
 *
 * Carpeta de datos, leida de nuevo en cada llamada:
 *   procesos/<codigo>/proceso.properties   nombre y codFormulario
 *   procesos/<codigo>/<evento>-<orden>.groovy   una accion cada uno
 *   scripts/<codigo>.groovy
 */
package es.pelvovio.procesa.servidor;

import es.pelvovio.procesa.cliente.ProcesaClientFactory;
import es.pelvovio.procesa.cliente.ProcesaRemoteApi;
import es.pelvovio.procesa.vo.AccionDTO;
import es.pelvovio.procesa.vo.ProcesoDTO;
import es.pelvovio.procesa.vo.ScriptDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ProcesaServidor implements ProcesaRemoteApi {

	/** RMI solo guarda referencias debiles a lo exportado: se retienen aqui mientras dure la JVM. */
	private static final List<ProcesaServidor> PUBLICADOS = new ArrayList<ProcesaServidor>();

	private final File datos;

	public ProcesaServidor(File datos) {
		this.datos = datos;
	}

	/**
	 * Uso: ProcesaServidor [puerto] [carpeta de datos]; por defecto 1099 y la carpeta actual.
	 */
	public static void main(String[] args) throws Exception {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT;
		File datos = new File(args.length > 1 ? args[1] : ".");
		iniciar(puerto, datos);
		System.out.println("Procesa escuchando en rmi://" + System.getProperty("java.rmi.server.hostname") + ":"
				+ puerto + "/" + ProcesaClientFactory.NOMBRE_PUBLICADO + " con los datos de "
				+ datos.getAbsolutePath());
		Thread.currentThread().join();
	}

	/**
	 * Crea el registro RMI en el puerto y publica en el un servidor con la carpeta de datos.
	 */
	public static Registry iniciar(int puerto, File datos) throws RemoteException {
		if (System.getProperty("java.rmi.server.hostname") == null) {
			System.setProperty("java.rmi.server.hostname", "localhost");
		}
		Registry registro = LocateRegistry.createRegistry(puerto);
		ProcesaServidor servidor = new ProcesaServidor(datos);
		PUBLICADOS.add(servidor);
		registro.rebind(ProcesaClientFactory.NOMBRE_PUBLICADO, UnicastRemoteObject.exportObject(servidor, 0));
		return registro;
	}

	public ProcesoDTO getProceso(String codProceso, String hash) throws RemoteException {
		File carpeta = new File(new File(datos, "procesos"), codProceso);
		File[] ficheros = carpeta.listFiles();
		if (ficheros == null) {
			throw new RemoteException("No existe el proceso " + codProceso);
		}
		try {
			Arrays.sort(ficheros);
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			ProcesoDTO proceso = new ProcesoDTO();
			for (File fichero : ficheros) {
				byte[] contenido = Files.readAllBytes(fichero.toPath());
				digest.update(fichero.getName().getBytes(StandardCharsets.UTF_8));
				digest.update(contenido);
				String nombre = fichero.getName();
				if (nombre.endsWith(".groovy")) {
					String[] eventoOrden = nombre.substring(0, nombre.length() - ".groovy".length()).split("-");
					proceso.getAcciones().add(new AccionDTO(null, null, eventoOrden[0], Long.valueOf(eventoOrden[1]),
							new String(contenido, StandardCharsets.UTF_8)));
				}
			}
			String hashActual = String.format("%040x", new BigInteger(1, digest.digest()));
			if (hashActual.equals(hash)) {
				return new ProcesoDTO();
			}
			Properties propiedades = new Properties();
			try (InputStream entrada = new FileInputStream(new File(carpeta, "proceso.properties"))) {
				propiedades.load(entrada);
			}
			proceso.setCodigo(codProceso);
			proceso.setNombre(propiedades.getProperty("nombre"));
			proceso.setCodFormulario(propiedades.getProperty("codFormulario"));
			proceso.setHash(hashActual);
			return proceso;
		} catch (IOException e) {
			throw new RemoteException("No se puede leer el proceso " + codProceso, e);
		} catch (NoSuchAlgorithmException e) {
			throw new RemoteException("No se puede calcular el hash del proceso " + codProceso, e);
		}
	}

	public ScriptDTO getScript(String codScript) throws RemoteException {
		File fichero = new File(new File(datos, "scripts"), codScript + ".groovy");
		try {
			return new ScriptDTO(codScript, codScript, new String(Files.readAllBytes(fichero.toPath()),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RemoteException("No existe el script " + codScript, e);
		}
	}

}
