Feature: With-Run API steps: sales orders, projects, CAS OTP, order constraints and pricing rules

  Scenario: With-Run business records through the API
    Given user login to application by api
      | with-run | ${with-run-username} | ${with-run-password} |
    And user create record by frappe desk save docs api
      | /er/customer.json | Save |
    And user get "Stub Customer" customer details by api
    And user create record by frappe desk save docs api
      | /er/quotation.json | Submit |
    And get response "docs[0].name" string attribute and store into session "quotation"
    And user create record by frappe desk save docs api
      | /er/sales-order.json | Submit |
    And get response "docs[0].name" string attribute and store into session "OrderId"
    And user create record by frappe desk save docs api
      | /er/sales-invoice.json | Submit |
    And user get sales order details
    And user get sales order invoice details
    And user get sales order quotation details
    And user cancel sales order "${OrderId}"
    And user get details by frappe client get api with name
      | Quotation | ${quotation} |
    Then user verifies response attribute "message.status" value should be "Cancelled"
    And user open project
      | PROJ-A | ${with-run-username} | ${with-run-password} |
    And user close project
      | PROJ-A | ${with-run-username} | ${with-run-password} |
    And user update project closure status
      | PROJ-A | ${with-run-username} | ${with-run-password} |
    And user close and open project
      | PROJ-B | ${with-run-username} |
    And user get details by frappe client get api with filters
      | Project Closure Request | {"project":"PROJ-B"} |
    Then user verifies response attribute "message.status" value should be "Close"
    And user create record by frappe desk save docs api
      | /er/user.json | Save |
    And user get cas otp for mobile_no "9876543210"
    Then user verifies response attribute "message.otp" value should be "${otp}"
    And user set order constraints configuration
      | min_order | min_order     |
    And user set order constraints configuration
      | min_order | min_order_750 |
    And user get details by frappe client get api with filters
      | Order Constraint | {"title":"min_order"} |
    Then user verifies response attribute "message.matric_value" value should be 750
    And user verifies response attribute "message.compair_for[0].comparator" value should be ">="
    And user disable all territories order constrains
    And user set the order constraints "min_order" status "0"
    And user disable all order constrains
    And user get list by frappe client getList api with filters
      | Order Constraint | {"disabled":0} |
    Then user verifies response attribute "message" empty list
    And user delete the order constraints by title "min_order"
    And user refresh the cache
    And user stores "2026-03-01" value to sessionId "fromDate"
    And user stores "2026-03-01" value to sessionId "toDate"
    And user set order constraints configuration
      | today_oc_for_automation | today_oc_for_automation |
      | today_oc_for_automation | today_oc_100            |
    And user get details by frappe client get api with filters
      | Order Constraint | {"title":"today_oc_for_automation"} |
    Then user verifies response attribute "message.to_date" value should be "2026-03-01"
    And user set group pricing configuration
      | gpr_title | payload          | discount |
      | festive   | festive-discount | 12       |
    And user get details by frappe client get api with name
      | Grouped Pricing Rule | festive |
    Then user verifies response attribute "message.discounts[0].discount_percentage" value should be 12

  @mistake
  Scenario: No user has the mobile number
    Given user get cas otp for mobile_no "1111111111"

  @mistake
  Scenario: Order constraints from a test data file that is not there
    Given user set order constraints configuration
      | min_order | max_order |

  @mistake
  Scenario: A pricing rule whose payload file is not there
    Given user set group pricing configuration
      | gpr_title | payload         | discount |
      | summer    | summer-discount | 10       |

  @rule
  Scenario: A closure request raised on an earlier day is left as it is
    Given user login to application by api
      | Administrator | admin |
    And user create record by frappe desk save docs api
      | {"doctype":"Project Closure Request","project":"PROJ-C","requester_reason":"PROJ-C-RequesterReason-2026-01-01","status":"Open"} | Save |
    When user close project
      | PROJ-C | ${with-run-username} | ${with-run-password} |
    Then user verifies response attribute "_server_messages" should contains values "Already Project Closure Request Raised"
