Feature: Purchase order list and form on the ERP desk

  Background:
    Given user sets "chrome" browser for execution
    And user logged in to "erp-desk-url" with valid credentials
      | Administrator | ${erp-desk-password} |
    And user search for "Purchase Order" docType

  Scenario: User filters the list, approves a purchase order and sees it after reloads
    When user apply filter to search "Purchase Order"
      | Supplier        | = | Acme  |
      | Document Status | = | Draft |
    Then user verifies list of web elements "${poListTitles}" count should be 1
    When user search for purchase order "PO-0001"
    And user select "Approve" action from dropdown list
    And user close warning popup
    Then user verifies "${poWarning}" element should not be visible on the page
    And user verifies "${poStatus}" text value should be "Draft"
    When user reload with-run page
    Then user verifies "${poStatus}" text value should be "To Receive and Bill"
    When user reload page and verify "Purchase Order" status value should be "To Receive and Bill"
    And user reload page and verify "Purchase Order" workflowState should be "Approved"
    And user reload with-run page and verifies "${poApprover}" text value should be "Administrator"

  Scenario: A status that does not match after the reloads
    When user search for purchase order "PO-0002"
    Then user reload page and verify "Purchase Order" status value should be "To Receive and Bill"
