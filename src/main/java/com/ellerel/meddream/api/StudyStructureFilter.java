package com.ellerel.meddream.api;

import com.ellerel.meddream.model.resource.StudyStructureResource;

/**
 * Interface for filtering study resources.
 * Defines methods for managing access to SoapClasses, supported SoapClasses,
 * and series filtering based on user permissions.
 */
public interface StudyStructureFilter 
{
    /**
     * Removes SoapClasses from the study structure that aren't granted to the user.
     * 
     * @param studyStructureResource The study structure resource to filter
     */
    void removeNotGrantedSoapClasses(StudyStructureResource studyStructureResource); 
    
    /**
     * Removes unsupported SoapClasses from the study structure.
     * 
     * @param studyStructureResource The study structure resource to filter
     */
    void removeUnsupportedSoapClass(StudyStructureResource studyStructureResource);
    
    /**
     * Removes series that are not granted to the user based on permissions.
     * 
     * @param studyStructureResource The study structure resource to filter
     * @param canViewASZ Flag indicating if user can view ASZ studies
     */
	void removeNotGrantedSeries(StudyStructureResource studyStructureResource, Boolean canViewASZ);
	
}
