/*
 * Wraps GitLab REST v4 calls made with RestAssured. They find projects in the configured group,
 * pick the latest or today's successful pipeline, find the jobs whose names match the test
 * environment or submodule, and fetch artifact files from those jobs. A typical chain is
 * getProjectId, then getPipelineId or getSuccessPipelineId, then getJobUrl, getSuccessJobUrl or
 * getJobsDetails, and finally downloadArtifact with the project and job ids. Each GitLab method
 * builds a fresh request spec on BASE_URL with the PRIVATE-TOKEN header and binds the
 * {placeholders} of the static endpoint strings through pathParam. getJobUrl and getSuccessJobUrl
 * also store the matched job id in the shared test context under "jobId".
 */
package er.automation.engine.helpers;

import io.restassured.RestAssured;
import io.restassured.http.Method;
import io.restassured.path.json.JsonPath;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GitLabUtils {
	static Logger log = LogManager.getLogger(GitLabUtils.class);
	public static String BASE_URL = "https://gitlab.example";
	/**
	 * These group endpoints are concatenated once, when the class is initialised, so they embed
	 * the group name held at that moment. include_subgroups=true makes the project list include
	 * projects of nested subgroups as well.
	 */
	public static String GET_LIST_OF_SUB_GROUP = "/api/v4/groups/" + AutomationProperties.GITLAB_GROUP_NAME + "/subgroups";
	public static String GET_LIST_OF_PROJECT_BY_GROUP = "/api/v4/groups/" + AutomationProperties.GITLAB_GROUP_NAME + "/projects?include_subgroups=true";
	/**
	 * The artifact paths carry {projectId} and {jobId}, which must be bound before the request is
	 * sent; the int-taking downloadArtifact overloads do this.
	 */
	public static String GET_SCENARIO_ARTIFACT = "/api/v4/projects/{projectId}/jobs/{jobId}/artifacts/public/target/classes/scenario.txt";
	public static String GET_AUTHOR_ARTIFACT = "/api/v4/projects/{projectId}/jobs/{jobId}/artifacts/public/target/classes/author.properties";
	public static String GET_PROPERTIES_ARTIFACT = "/api/v4/projects/{projectId}/jobs/{jobId}/artifacts/public/target/classes/automation.properties";
	public static String GET_PIPELINE_ID = "/api/v4/projects/{projectId}/pipelines/latest";
	public static String GET_ALL_PIPELINE_ID = "/api/v4/projects/{projectId}/pipelines";
	public static String GET_JOB_ID = "/api/v4/projects/{projectId}/pipelines/{pipelineId}/jobs";

	public static String TOKEN = "<gitlab-private-token>";
	
	
	public static List<String> downloadArtifact(int projectId, int jobId, String artifactPath) {
		// Blacklisting PRIVATE-TOKEN in the log config makes log().all() mask that header in the
		// request log.
		RequestSpecification httpRequest = RestAssured.given().config(RestAssured.config().logConfig(RestAssured.config().getLogConfig().blacklistHeader("PRIVATE-TOKEN"))).baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN).log().all();			
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("jobId", jobId);
		Response response = httpRequest.request(Method.GET, artifactPath);
		// The body is split on LF or CRLF. An empty body gives a one-element list holding "". The
		// status code is logged but not checked, so an error body is returned as lines too.
		String[] lines = response.asString().split("\\r?\\n");
		log.info(response.getStatusCode());
		return Arrays.asList(lines);
	}
	
	
	/**
	 * Same request as the list variant, but it returns the raw Response so the caller can check
	 * the status or read the body in another form.
	 */
	public static Response downloadArtifact1(int projectId, int jobId, String artifactPath) {
		RequestSpecification httpRequest = RestAssured.given().config(RestAssured.config().logConfig(RestAssured.config().getLogConfig().blacklistHeader("PRIVATE-TOKEN"))).baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN).log().all();			
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("jobId", jobId);
		Response response = httpRequest.request(Method.GET, artifactPath);
		log.info(response.getStatusCode());
		return response;
	}
	
	
	
	/**
	 * No path params are bound here, so artifactPath must already be a complete path without
	 * placeholders.
	 */
	public static List<String> downloadArtifact(String artifactPath) {
		RequestSpecification httpRequest = RestAssured.given().config(RestAssured.config().logConfig(RestAssured.config().getLogConfig().blacklistHeader("PRIVATE-TOKEN"))).baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN).log().all();			
		Response response = httpRequest.request(Method.GET, artifactPath);
		String[] lines = response.asString().split("\\r?\\n");
		log.info(response.getStatusCode());
		return Arrays.asList(lines);
	}
	
	/**
	 * Builds a map from each namespace name other than the top group to the names of the projects
	 * listed under that group and subgroup.
	 */
	public static HashMap<String,List<String>> getListOfSubGroupsProject() {
		RequestSpecification httpRequest = RestAssured.given().config(RestAssured.config().logConfig(RestAssured.config().getLogConfig().blacklistHeader("PRIVATE-TOKEN"))).baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN).log().all();
		Response response = httpRequest.request(Method.GET, GET_LIST_OF_PROJECT_BY_GROUP);
		JsonPath jsonPath = new JsonPath(response.asString());
		List<String> namesWithNamespace = jsonPath.getList("name_with_namespace");
		List<String> list = jsonPath.getList("namespace.name");
		// Many projects share a namespace, so the set keeps one entry per subgroup.
		Set<String> set = new HashSet<String>(list);
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		for (String subGroup : set) {
			if (!subGroup.equalsIgnoreCase(AutomationProperties.GITLAB_GROUP_NAME)) {
				List<String> subGroupProjectList = new ArrayList<String>();
				for (String nameSpace : namesWithNamespace) {
					// projects outside this subgroup do not split and are skipped
					try {
						// The separator is used as a regex. With group "G" and subgroup "S", "G /
						// S / App" splits into "" and " App", so the stored name keeps its leading
						// space.
						String projectName = nameSpace.split(AutomationProperties.GITLAB_GROUP_NAME + " / " + subGroup + " /")[1];
						subGroupProjectList.add(projectName);
					} catch(Exception e) {
						e.getMessage();
					}
				}
				map.put(subGroup, subGroupProjectList);
			}
		}
		return map;
	}
	
	
	/**
	 * Returns the unparsed job list of one pipeline, leaving status checks and field extraction to
	 * the caller.
	 */
	public static Response getJobsDetails(int projectId, int pipelineId) {
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("pipelineId", pipelineId);
		return  httpRequest.request(Method.GET, GET_JOB_ID);		
	}
	
	/**
	 * Walks every project of the group. For each project whose latest pipeline answers 200, it
	 * takes the first job whose name contains the lower-cased test.env. The outer loop stops as
	 * soon as jobId is non-zero, and the method returns 0 when no job matches. With test.env
	 * empty, every name contains "", so the first job of the first project that has a pipeline is
	 * chosen.
	 */
	public static int getJobId() {
		RequestSpecification projectsRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		RequestSpecification pipelineRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		RequestSpecification jobsRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		
		int jobId = 0;
		Response response = projectsRequest.request(Method.GET, GET_LIST_OF_PROJECT_BY_GROUP);
		JsonPath jsonPath = new JsonPath(response.asString());	
		
		ArrayList<Object> ids = jsonPath.get("id");
		for (int i = 0; i < ids.size() && jobId == 0; i++) {
			int projectId = jsonPath.get("id["+i+"]");
			
			pipelineRequest.pathParam("projectId", projectId);
			Response res = pipelineRequest.request(Method.GET, GET_PIPELINE_ID);
			
			int statusCode = res.statusCode();
			// Projects without a latest pipeline answer with a non-200 status and are skipped.
			if(statusCode == 200) {
				JsonPath path = new JsonPath(res.asString());	
				int pipelineId = path.get("id");
				
				String env = AutomationProperties.getProperty("test.env", "");
				
				jobsRequest.pathParam("projectId", projectId);
				jobsRequest.pathParam("pipelineId", pipelineId);
				Response getJobIdRes = jobsRequest.request(Method.GET, GET_JOB_ID);
				JsonPath getJobIdResJsonPath = new JsonPath(getJobIdRes.asString());
				
				ArrayList<Object> jobIdList = getJobIdResJsonPath.get("id");
			
	      for (int k = 0; k < jobIdList.size(); k++) {
					if(getJobIdResJsonPath.getString("name["+k+"]").contains(env.toLowerCase())){
						jobId = getJobIdResJsonPath.get("id["+k+"]");
						String web_url = getJobIdResJsonPath.get("web_url["+k+"]");
						log.info("Id : " + jobId);
						log.info("web_url : " + web_url);
						break;
					}
				}
			}				
		}
		return jobId;
	}
	
	
	/**
	 * A project counts as a candidate when projectName contains its name. Later candidates
	 * overwrite earlier ones, and an exact match ends the scan. For "web-app" with projects "app"
	 * then "web-app", the id first becomes that of "app" and then that of "web-app", where the
	 * scan breaks. The method returns 0 when nothing matches.
	 */
	public static int getProjectId(String projectName) {
		int projectId = 0;
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		Response response = httpRequest.request(Method.GET, GET_LIST_OF_PROJECT_BY_GROUP);
		JsonPath jsonPath = new JsonPath(response.asString());	
		ArrayList<Object> ids = jsonPath.get("id");
		for (int i = 0; i < ids.size(); i++) {
			if(projectName.contains(jsonPath.getString("name["+i+"]"))){
				projectId = jsonPath.get("id["+i+"]");
				if (projectName.equals(jsonPath.getString("name["+i+"]"))) break;
			}
		}
		return projectId;
	}
	
	
	
	/**
	 * Reads the top-level id of the project's latest pipeline from the response body.
	 */
	public static int getPipelineId(int projectId) {
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		Response response= httpRequest.request(Method.GET, GET_PIPELINE_ID);
		JsonPath jsonPath = new JsonPath(response.asString());
		return jsonPath.get("id");
	}
	
	/**
	 * Returns the id of the first listed pipeline with status success whose created_at timestamp
	 * contains the date produced by getTestData for the yyyy-MM-dd pattern. Only the pipelines in
	 * the returned response are checked, and the result is 0 when none qualify.
	 */
	public static int getSuccessPipelineId(int projectId) {
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		Response response = httpRequest.request(Method.GET, GET_ALL_PIPELINE_ID);
		List<Integer> pipelineIds = response.jsonPath().getList("id");
		int pipelineId = 0;
		for(int i=0; i<pipelineIds.size(); i++) {
			String status = response.jsonPath().get("status["+i+"]").toString();
			String created_at = response.jsonPath().get("created_at["+i+"]").toString();
			String date = AutomationUtils.getTestData("${DATE-yyyy-MM-dd}");
			if(status.equalsIgnoreCase("success")&created_at.contains(date)) {
				pipelineId = response.jsonPath().get("id["+i+"]");
				log.info("Get pipelineId ----> "+pipelineId);	
				break;
			}
		}
		return pipelineId;
	}
	
	
	
	
	/**
	 * Unlike getSuccessPipelineId, this ignores status. It maps the id of every pipeline in the
	 * response created on the resolved date to its web_url.
	 */
	public static HashMap<Integer,String> getTodaysSuccessPipelineList(int projectId) {
			RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
			httpRequest.pathParam("projectId", projectId);
			Response response = httpRequest.request(Method.GET, GET_ALL_PIPELINE_ID);
			List<Integer> pipelineIds = response.jsonPath().getList("id");
			log.info("jobIdList>>>>"+pipelineIds.size());
			HashMap<Integer, String> pipelineUrls = new HashMap<Integer, String>();
			for(int i=0; i<pipelineIds.size(); i++) {
				String created_at = response.jsonPath().get("created_at["+i+"]").toString();
				String date = AutomationUtils.getTestData("${DATE-yyyy-MM-dd}");
				if(created_at.contains(date)) {
					int pipelineId = response.jsonPath().get("id["+i+"]");
					String webUrl = response.jsonPath().get("web_url["+i+"]");
					log.info("Get pipelineId ----> "+pipelineId);	
					pipelineUrls.put(pipelineId, webUrl);				
				}
			}
			return pipelineUrls;
		}
	
	

	
	
	
	
	/**
	 * There is no break, so the last job whose name contains the lower-cased test.env wins. Both
	 * the returned web_url and the "jobId" stored in the context come from that last match. The
	 * result is null when no job matches.
	 */
	public static String getJobUrl(int projectId, int pipelineId) {
		String web_url = null;
		String env = AutomationProperties.getProperty("test.env", "");
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("pipelineId", pipelineId);
		Response response = httpRequest.request(Method.GET, GET_JOB_ID);
		JsonPath jsonPath = new JsonPath(response.asString());
		ArrayList<Object> ids = jsonPath.get("id");
		for (int i = 0; i < ids.size(); i++) {
			if(jsonPath.getString("name["+i+"]").contains(env.toLowerCase())){
				web_url = jsonPath.get("web_url["+i+"]");
				AutomationUtils.getTestContext().put("jobId", jsonPath.get("id["+i+"]"));
			}
		}
		return web_url;
	}
	
	
	
	
	
	/**
	 * Maps each job name of the pipeline to its id. If a name repeats, the later id overwrites the
	 * earlier one. Afterwards, the two named report and sanity jobs are dropped from the map.
	 */
	public static HashMap<String,Integer> getWebUrlForParallelPipeline(int projectId, int pipelineId) {
		AutomationProperties.getProperty("test.env", "");
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("pipelineId", pipelineId);
		Response response = httpRequest.request(Method.GET, GET_JOB_ID);
		
	  AutomationProperties.getProperty("submodule.name", "");
		List<Integer> jobIdList = response.jsonPath().get("id");
		log.info("Parallel pipelien job id list : "+jobIdList.size());
		HashMap<String, Integer> map = new HashMap<>();
		for (int i = 0; i < jobIdList.size(); i++) {
			String name = response.jsonPath().get("name["+i+"]").toString();
				int id = response.jsonPath().get("id["+i+"]");
				map.put(name, id);
		}
		map.remove("consolidated-report");
		map.remove("prod-sanity-suite-1");
		return map;
	}
	
	/**
	 * Matches the whole job name, ignoring case, and stops at the first hit. The result is "" when
	 * no job has that name.
	 */
	public static String getJobWebUrl(int projectId, int pipelineId, String suiteName) {
		String webUrl = "";
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("pipelineId", pipelineId);
		Response response = httpRequest.request(Method.GET, GET_JOB_ID);
		
		List<Integer> jobIdList = response.jsonPath().get("id");
		log.info("Parallel pipelien job id list : "+jobIdList.size());
		for (int i = 0; i < jobIdList.size(); i++) {
			String name = response.jsonPath().get("name["+i+"]").toString();
			if(name.equalsIgnoreCase(suiteName)){
				webUrl = response.jsonPath().get("web_url["+i+"]");
				break;
			}
		}
		return webUrl;
	}
	

	/**
	 * The match key is submodule.name when set, else the lower-cased test.env. The first scan
	 * stops at the first job whose name contains the key and records its id under "jobId". The
	 * result is null when nothing matches.
	 */
	public static String getSuccessJobUrl(int projectId, int pipelineId) {
		String web_url = null;
		String env = AutomationProperties.getProperty("test.env", "");
		RequestSpecification httpRequest = RestAssured.given().baseUri(BASE_URL).header("PRIVATE-TOKEN", TOKEN);
		httpRequest.pathParam("projectId", projectId);
		httpRequest.pathParam("pipelineId", pipelineId);
		Response response = httpRequest.request(Method.GET, GET_JOB_ID);
		String subModuleName = AutomationProperties.getProperty("submodule.name", "");
		List<Integer> jobIdList = response.jsonPath().get("id");
		try {
			for (int i = 0; i < jobIdList.size(); i++) {
				if (response.jsonPath().get("name[" + i + "]").toString().contains(subModuleName.isEmpty() ? env.toLowerCase() : subModuleName)) {
					web_url = response.jsonPath().get("web_url[" + i + "]");
					AutomationUtils.getTestContext().put("jobId", response.jsonPath().get("id[" +i+ "]"));
					break;
				}
			}
		} catch (Exception e) {
			// fall back to matching the job name against the environment
			for (int i = 0; i < jobIdList.size(); i++) {
				// Unlike the first scan, this one has no break, so the last job matching the
				// environment sets both web_url and "jobId".
				if (response.jsonPath().getString("name[" + i + "]").contains(env.toLowerCase())) {
					web_url = response.jsonPath().get("web_url[" + i + "]");
					AutomationUtils.getTestContext().put("jobId", response.jsonPath().get("id[" +i+ "]"));
				}
			}
		}
		return web_url;
	}
	
	/**
	 * Reads the dashboard project from the rp.project key of the properties file and lists that
	 * project's dashboards. It takes the first dashboard whose name contains submodule.name or,
	 * when that is empty, "<env>-<projectName>"; env "qa" with project "shop" searches for
	 * "qa-shop". When nothing matches, the returned URL ends in dashboard id 0.
	 */
	public static String getDashBoardUrl(String projectName) throws IOException {
		int dashBoardId = 0;
		String env = AutomationProperties.getProperty("test.env", "");
		String rpProjectName = AutomationUtils.getTempPropertyValue("src/main/resources/reportportal.properties","rp.project");
		RequestSpecification httpRequest = RestAssured.given().baseUri(Constant.DASHBOARD_URL).header("Authorization", Constant.DASHBOARD_TOKEN);
		 Response res = httpRequest.request(Method.GET, "api/v1/"+rpProjectName+"/dashboard");
		 JsonPath jsonPath = new JsonPath(res.asString());
		 List<Object> dashboards = jsonPath.getList("content");
		 for (int j = 0; j < dashboards.size(); j++) {
			 String subModuleName = AutomationProperties.getProperty("submodule.name", "");
				if(subModuleName.isEmpty()) { 
					if (jsonPath.getString("content[" + j + "].name").contains(env+"-"+projectName)) {
						dashBoardId = jsonPath.get("content[" + j + "].id");
						break;
					}
				} else {
					if (jsonPath.getString("content[" + j + "].name").contains(subModuleName)) {
						dashBoardId = jsonPath.get("content[" + j + "].id");
						break;
			 		}
				}
		}
		 return Constant.DASHBOARD_URL + "ui/#" + rpProjectName + "/dashboard/" + dashBoardId;
	}
	
	
}
