package lt.selmera.chart;

/**
 * Contains information on the current version such as the full name of the version, the
 * building number, the version string and the license.
 */
public final class VersionInfo {

	/**
	 * Build types indicate the kind of the build.
	 */
	private enum BuildType {
		TRIAL ("Trial"),
		DEVELOPER("Developer"),
		REDISTRIBUTABLE("Redistributable"),
		SITE("Site"),
		EDUCATIONAL("Educational");
		
		private BuildType(String aVersion){
			this.version = aVersion;	
		}
		
		private String version;
		
		public String getVersion(){
			return this.version;
		}
		
	}

	// the current build type 

	protected static final BuildType versionType;

	private static final String version = "2.8.1";

	private static final String buildNumber = "57";


	/** Used to determine the current build type, which will either be a redistributable or a developer build */
	static {
			versionType = resolveBuildType();
	}


	/**
	 * @return String the version string followed by the build type name
	 */
	public static String getVersionNumber() {

		return (version + " " + versionType.getVersion());
	}

	/**
	 * @return String the version string
	 */
	public static String getVersion() {

		return (version);
	}


	/**
	 * @return String the build number
	 */
	public static String getBuildNumber() {

		return (buildNumber);
	}


	/**
	 * @return String the license if defined
	 */
	public static String getLicense() {
		final String license = "@LICENSED@";
		return (license.contains("LICENSED") ? null : license);
	}

	
	/**
	 * This method can be used to determine whether the framework has been run
	 * as a trial version.
	 * 
	 * @return boolean whether the current version is a trial
	 */
	protected static boolean isTrial() {
		return (versionType == BuildType.TRIAL);
	}

	/**
	 * @return BuildType the build type for the current version
	 */
	private static BuildType resolveBuildType() {
		BuildType resolvedType;

		try {
			resolvedType = Enum.valueOf(BuildType.class, "REDISTRIBUTABLE");
		} catch (Exception e) {
			
			// fall back to the developer build type
			
			resolvedType = BuildType.DEVELOPER;
		}
		
		return resolvedType;
	}


}
