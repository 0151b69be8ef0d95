package zaltevo.versioned.agent;

/**
   Version and build time of the agent, filled in by the build.
 */
public class VersionStamp
{
    /**
       Returns the version of the agent.
     */
    public static String getVersion()
    {
        return AgentResource.getString("VERSION");
    }

    /**
       Returns the build time of the agent.
     */
    public static String getBuildTime()
    {
        return AgentResource.getString("BUILD_TIME");
    }
}
