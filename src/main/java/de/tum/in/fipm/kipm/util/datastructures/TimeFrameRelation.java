/*
 * Maps the rows of a query result, treated as frames, to times, instance numbers and episodes. The
 * constructor reads the time, instance and episode columns into a per-frame table. It cuts that
 * table into episodes wherever the episode value changes, and splits each episode into
 * sub-episodes wherever instance numbers stop rising by one. Each episode then builds a
 * per-instance time table that fills in missing instances. The query methods find an episode by
 * its number and search either the frame table or that episode's instance table.
 */
package de.tum.in.fipm.kipm.util.datastructures;

import de.tum.in.fipm.base.data.feature.QueryFeatureData;

import java.util.ArrayList;

public class TimeFrameRelation {

	/**
	 * A run of frames within one episode whose instance numbers rise by exactly one per frame;
	 * number is its index inside the episode.
	 */
	class SubEpisodeTimeFrameRelation {
		
		int firstFrame,lastFrame;
		float startTime,endTime;
		int number;
		
		public SubEpisodeTimeFrameRelation() {
			
		}
		
		public SubEpisodeTimeFrameRelation (int firstFrame, float startTime, int number) {
			
			this.firstFrame = firstFrame;
			this.startTime = startTime;
			this.number = number;
		}	
	}
	
	class EpisodeTimeFrameRelation {
		int firstFrame,lastFrame;
		int number;
		
		// per instance index: {time, frame}; frame is -1 for interpolated entries
		float [][] times;
		
		public EpisodeTimeFrameRelation() {
			
		}
		
		/**
		 * Indexes the episode's frames by instance number, up to the instance of its last frame;
		 * instances outside 0 to that value are skipped. A missing instance gets the previous
		 * entry's time plus the average step lastObserved/lastVisible. For example, instances 0, 1
		 * and 3 at times 0, 0.1 and 0.3 give a step of 0.1, so instance 2 gets 0.2 and frame -1.
		 * It reads nfo[lastFrame], so lastFrame must already be set.
		 */
		public void rebuild(float [][] nfo) {
			int max = (int)nfo[lastFrame][1];
			
			times = new float[max+1][];
			
			int lastVisible = -1;
			float lastObserved = -1;
			for (int i = firstFrame; i <= lastFrame;i++) {
				if ((int)nfo[i][1] >= 0 && (int)nfo[i][1] < times.length) {
					times[(int)nfo[i][1]] = new float []{nfo[i][0] , i};
					lastVisible = (int)nfo[i][1];
					lastObserved = nfo[i][0];
				}
			}
			float timestep = lastObserved / (float)lastVisible;
			
			float actTime = 0;
			for (int i = 0; i <times.length;i++) {
				if (times[i] != null)
					actTime = times[i][0];
				else
					times[i] = new float[]{actTime,-1};
				
				// The step is added after every entry, stored or filled, so a run of missing
				// instances is spaced one step apart.
				actTime += timestep;
			}
		}
		
		public EpisodeTimeFrameRelation(int firstFrame,int number) {
			this.firstFrame = firstFrame;
			this.number = number;
		}
		ArrayList<SubEpisodeTimeFrameRelation> subEpisodes = new ArrayList<TimeFrameRelation.SubEpisodeTimeFrameRelation>(); 
	}
	private ArrayList<EpisodeTimeFrameRelation> episodes;
	// per frame: {time, instance, episode, sub-episode}
	private float [][] frameInfo;
	
	public float[] getData (int frame) {
		if (frameInfo != null && frameInfo.length > frame)
			return frameInfo[frame];
		return null;
	}
	
	/**
	 * Returns the first frame of the episode whose time is at least time, or -1 if the episode
	 * number is unknown or every frame is earlier; episode is truncated to int before matching.
	 */
	public int getNextFrame (float time,float episode) {

		EpisodeTimeFrameRelation ep = null;
		for(EpisodeTimeFrameRelation e : episodes) {
			if (e.number == (int)episode){
				ep = e;
				break;
			}
		}
		if (ep == null)
			return -1;
		
		for (int i = ep.firstFrame;i <= ep.lastFrame;i++) {
			if (frameInfo[i][0] >= time)
				return i;
		}
		
		return -1;
	}

    /**
     * Collects the frame of every instance whose time lies within startTime to endTime inclusive,
     * so filled-in instances add -1; returns null rather than an empty list.
     */
    public ArrayList<Integer> getVirtualFrames (float episode, float startTime, float endTime) {
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        
        
        EpisodeTimeFrameRelation ep = null;
        for(EpisodeTimeFrameRelation e : episodes) {
            if (e.number == (int)episode){
                ep = e;
                break;
            }
        }
        if (ep == null)
            return null;
        for (int i = 0; i < ep.times.length;i++) {
            if (startTime <= ep.times[i][0] && ep.times[i][0] <= endTime)
                tmp.add(new Integer((int)ep.times[i][1]));
        }
        if (tmp.size() > 0)
            return tmp;
        return null;
    }

	public int [] getEpisodeData (int episode) {
		for (EpisodeTimeFrameRelation e : episodes) {
			if (e.number == episode)
				return new int []{e.firstFrame,e.lastFrame};
		}
		
		return null;
	}
	
	/**
	 * Each row is {number, firstFrame, lastFrame}, in the order the episodes appear in the rows.
	 */
	public int [][] getEpisodes () {
		int [][] rt = new int[episodes.size()][];
		
		for (int i = 0; i < rt.length;i++) {
			rt[i] = new int[]{episodes.get(i).number,episodes.get(i).firstFrame,episodes.get(i).lastFrame};
		}
		return rt;
	}
	
	public int getNumFrames () {
		return frameInfo.length;
	}
	
	public TimeFrameRelation(QueryFeatureData input,String episodeCol,String timeCol,String instanceCol) {
		int numRows = input.getNumRows(episodeCol, 0);
		frameInfo = new float[numRows][];
		
		episodes = new ArrayList<>();
		
		for(int r = 0; r < numRows; r++) {
			frameInfo[r] = new float[]{
					Float.valueOf(input.getValue(timeCol,0,r).toString()),
					Float.valueOf(input.getValue(instanceCol,0,r).toString()),
					Float.valueOf(input.getValue(episodeCol,0,r).toString()),
					-1
			};
		}
		
		// Row 0 opens the first episode; each later change of the episode value closes it at the
		// previous row.
		float current = Float.valueOf(input.getValue(episodeCol, 0, 0).toString());
		episodes.add(new EpisodeTimeFrameRelation(0,(int)current));
		
		for(int r = 1; r < numRows; r++) {
			if (frameInfo[r][2] != current) {
				episodes.get(episodes.size()-1).lastFrame = r-1;
				episodes.add(new EpisodeTimeFrameRelation(r,(int)frameInfo[r][2]));
				current = (int)frameInfo[r][2];
			}
		}
		episodes.get(episodes.size()-1).lastFrame = numRows-1;
		
		
		for (EpisodeTimeFrameRelation e : episodes) {
			int currentSub = 0;
			// currentInstance holds the instance expected on the next row; any other value closes
			// the current sub-episode and opens a new one. For example, instances 4, 5 and 7 give
			// sub-episode 0 for 4 and 5, and sub-episode 1 for 7.
			int currentInstance = (int)frameInfo[e.firstFrame][1];
			e.subEpisodes.add(new SubEpisodeTimeFrameRelation(e.firstFrame,frameInfo[e.firstFrame][0],currentSub));
			frameInfo[e.firstFrame][3] = currentSub;
			currentInstance++;
			for (int r = e.firstFrame+1 ;r <= e.lastFrame;r++) {
				if (currentInstance != (int)frameInfo[r][1]) {
					e.subEpisodes.get(e.subEpisodes.size()-1).endTime = frameInfo[r-1][0];
					e.subEpisodes.get(e.subEpisodes.size()-1).lastFrame = r-1;
					
					currentSub++;
					currentInstance = (int)frameInfo[r][1];
					e.subEpisodes.add(new SubEpisodeTimeFrameRelation(r,frameInfo[r][0],currentSub));
				}
                // Replaces the -1 placeholder in column 3 with the sub-episode index.
                frameInfo[r][3] = currentSub;
				currentInstance++;
			}
			e.subEpisodes.get(e.subEpisodes.size()-1).endTime = frameInfo[e.lastFrame][0];
			e.subEpisodes.get(e.subEpisodes.size()-1).lastFrame = e.lastFrame;	
			
			// Runs only after lastFrame is final, because rebuild sizes its table from the last
			// frame's instance.
			e.rebuild(frameInfo);
		}
	}
}
