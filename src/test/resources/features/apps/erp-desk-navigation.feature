Feature: ERP desk sign-in and navigation

  Scenario: User signs in to the desk and opens doc types and a dashboard
    Given user sets "chrome" browser for execution
    And user logged in to "erp-desk-url" with valid credentials
      | Administrator | ${erp-desk-password} |
    When user search for "Purchase Order" docType
    Then user verifies "${deskTitle}" text value should be "Purchase Order"
    And user verifies "${deskRemoveFilter}" element should not be visible on the page
    And user verifies list of web elements "${poListTitles}" count should be 3
    When user search for "Distributor Onboarding" docType
    Then user verifies "${deskTitle}" text value should be "Distributor Onboarding"
    When user search for "Sales Dashboard" dashboard
    Then user verifies "${deskTitle}" text value should be "Sales Dashboard"
